/*
 * A verification-code login screen for the phone number already held in the shared user data. It
 * shows that number with the middle four digits masked. Once the code view is laid out, it starts
 * a 60-second resend countdown and focuses the view. Entering six characters sends the login
 * request. A success reply saves uid, token and ext_info and reports an Up2SkyUser through
 * Up2SkySDK.usCallback, while failed or malformed replies go to its onError. The resend button
 * requests a new code and restarts the countdown only on a send-success reply.
 */
package com.calvonia.up2sky;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.calvonia.config.ErrcodeConfig;
import com.calvonia.netlibrary.okhttp.listener.DisposeDataListener;
import com.calvonia.request.RequestCenter;
import com.calvonia.utils.MResource;
import com.calvonia.utils.Up2SkyData;
import com.calvonia.utils.Up2SkyUser;
import com.calvonia.utils.Up2SkyUtil;
import com.calvonia.verifycode.VerifyCodeView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class P20CheckByCode extends Up2SkyBaseActivity {
    private Up2SkyData userData;

    /**
     * The six-character code input whose complete event drives VerifyCodeLogin.
     */
    VerifyCodeView verifyCodeView;

    private Timer mTimer;
    private TimerTask mTask;
    private long duration = 60 * 1000; // 验证码重新获取的倒计时时长，1分钟
    private long temp_duration;
    private TabHost tabHost;
    private TabWidget tabWidget;
    private TextView timeBtn;
    private TextView timeTxt; // 等待x秒后可重新获取
    /**
     * Same tick logic as the countdown on the register screen. From 60000 it shows 60 down to 1
     * and restores the resend button on the 61st message, when the value drops below 0.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (temp_duration > 0) {
                if (timeBtn.getVisibility() == View.VISIBLE) {
                    timeBtn.setEnabled(false);
                    timeBtn.setVisibility(View.GONE);
                }
                timeTxt.setText(temp_duration / 1000 + "秒后重新获取");
            }
            temp_duration -= 1000;

            if (temp_duration < 0) {
                stopTimer();
                timeTxt.setText("");
                timeBtn.setEnabled(true);
                timeBtn.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int initLayout() {
        return MResource.getIdByName(this, "layout", "p20loginbycode");
    }

    @Override
    public void initData() {
        userData = Up2SkySDK.getUserData();
    }

    @Override
    public void initView() {
        // Runs first so that timeBtn and timeTxt are assigned before the posted startTimer lets
        // the Handler touch them.
        initButtonClickListener();

        TextView phone = findViewById(MResource
                .getIdByName(this, "id", "txt_p20_phoneno"));

        String showPhoneNo = userData.getPhone_no();

        // Masks only an 11-character number, so "13812345678" shows as "138****5678". Any other
        // value leaves the layout's own text.
        if (showPhoneNo != null && showPhoneNo.length() == 11) {
            phone.setText(showPhoneNo.substring(0, 3) + "****"
                    + showPhoneNo.substring(7, showPhoneNo.length()));
        }

        Log.e("P20CheckByCode", "initview");



        verifyCodeView = (VerifyCodeView) findViewById(MResource.getIdByName(this,"id","verify_code_view"));
        if( verifyCodeView!=null){
            verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
                @Override
                public void inputComplete() {
                    String code =verifyCodeView.getEditContent();
                    // Shorter content does nothing; only a full six-character code triggers the
                    // login request.
                    if(code.length() == 6) VerifyCodeLogin(code);
                }

                @Override
                public void invalidContent() {
                }
            });
        }else{
            Log.e("P20CheckByCode","no verifyCodeView");
        }

        // post delays the work until the view is attached, so the countdown starts and focus is
        // requested on a laid-out view.
        verifyCodeView.post(new Runnable() {
            @Override
            public void run() {
                startTimer();

                verifyCodeView.setFocusable(true);
                verifyCodeView.setFocusableInTouchMode(true);
                Log.e("获取验证码", "获取焦点打开键盘");
                verifyCodeView.requestFocus();
            }
        });

    }


    /**
     * The reply's err_desc is shown as a toast, and startTimer runs only when err_code is the
     * send-success code. Exceptions are swallowed, and a network failure only shows a toast.
     */
    private void RequestVerifyCode() {
        RequestCenter.getVerifyCode(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {

                try {
                    JSONObject json_data = new JSONObject(responseObj.toString());
                    if(json_data.has("err_desc")){
                        Toast.makeText(P20CheckByCode.this,json_data.getString("err_desc"),Toast.LENGTH_SHORT).show();
                    }
                    if(json_data.getString("err_code").equals(ErrcodeConfig.ERR_CODE_SEND_VERIFYCODE_SUCCESS)) {
                        startTimer();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Object responseObj) {
                Toast.makeText(P20CheckByCode.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The code is stored in userData before the request, which is sent with only a listener.
     */
    private void VerifyCodeLogin(String verifyCode){

        userData.setVerify_code(verifyCode);

        RequestCenter.p06CheckByPhoneVerifyCode( new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Log.e("验证码登录", "onSuccess: " + responseObj.toString());
                try {
                    JSONObject json_data = new JSONObject(responseObj.toString());
                    if(json_data.has("err_desc")){
                        Toast.makeText(P20CheckByCode.this,json_data.getString("err_desc"),Toast.LENGTH_SHORT).show();
                    }
                    // Only the login-success code counts. Any other code is passed to onError as
                    // an int.
                    if (json_data.getString("err_code").equals(ErrcodeConfig.ERR_CODE_LOGIN_SUCCESS)) {
                        if(json_data.has("uid") && json_data.has("token")) {

                            if (json_data.has("age")) {
                                userData.setAge(json_data.getString("age"));
                            }
                            if (json_data.has("realname_flag")) {
                                userData.setRealname_flag(json_data.getString("realname_flag"));
                                Up2SkySDK.doBandAuth();
                            }
                            // uid arrives as a number, is stored in userData as text, and is
                            // reused as the reported user name.
                            String uid = String.valueOf(json_data.getLong("uid"));
                            userData.setOldUserId(uid);
                            String token = json_data.getString("token");
                            // A missing ext_info makes getString throw, which is reported as
                            // invalid JSON below.
                            String ext_info = json_data.getString("ext_info");

                            // The session is saved before the callback and finish, as on the
                            // register screen.
                            Up2SkyUtil.doSaveUserDataToFile(P20CheckByCode.this, uid, token, ext_info);

                            Up2SkyUser user = new Up2SkyUser();
                            user.setUid(uid);
                            user.setUserName(uid);
                            user.setToken(token);
                            user.setLoginType(1);
                            Up2SkySDK.usCallback.onSuccess(user, json_data.getInt("err_code"));
                            Up2SkySDK.checkDeleteAccount();
                            finish();

                        }else{
                            // A success code without uid or token is reported with the
                            // invalid-data code, parsed from its string form.
                            Up2SkySDK.usCallback.onError(Integer.parseInt(ErrcodeConfig.ERR_CODE_INVALID_JSONDATA));
                        }
                    } else {
                        // If err_code is not numeric, getInt throws and the catch reports invalid
                        // JSON instead.
                        Up2SkySDK.usCallback.onError(json_data.getInt("err_code"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Up2SkySDK.usCallback.onError(Integer.parseInt(ErrcodeConfig.ERR_CODE_INVALID_JSON));
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // A network failure only shows a toast; usCallback is not called.
                Toast.makeText(P20CheckByCode.this,"网络异常",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initButtonClickListener() {

        ImageButton btnReturn = findViewById(MResource.getIdByName(this, "id",
                "btn_p20_return"));
        btnReturn.setOnTouchListener(this);
        btnReturn.setOnClickListener(new OnSdkMultiClickListener() {

            @Override
            public void onMultiClick(View v) {
                doReturn();
            }
        });

        ImageButton btnHelp = findViewById(MResource.getIdByName(this, "id",
                "btn_p20_help"));
        btnHelp.setOnTouchListener(this);
        btnHelp.setOnClickListener(new OnSdkMultiClickListener() {

            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(P20CheckByCode.this, P22Help.class);
                P20CheckByCode.this.startActivityForResult(intent, 0);
            }
        });

        timeBtn = findViewById(MResource.getIdByName(this, "id",
                "btn_p20_getverifycode"));
        timeBtn.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                RequestVerifyCode();
            }
        });
        timeTxt = findViewById(MResource.getIdByName(this, "id", "txt_p20_timeTip"));
    }

    /**
     * Selects the tab with the given tag, then redraws every tab background.
     */
    private class tabChangedListener implements TabHost.OnTabChangeListener {
        @Override
        public void onTabChanged(String tabId) {
            tabHost.setCurrentTabByTag(tabId);
            updateTab(tabHost);
        }
    }

    /**
     * Gives the current tab the selected background and every other child the plain one, looked up
     * by the image id inside each tab view.
     */
    private void updateTab(TabHost tabHost) {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i);
            ImageView img = tabHost
                    .getTabWidget()
                    .getChildAt(i)
                    .findViewById(
                            MResource
                                    .getIdByName(this, "id", "img_p05_tabBg"));

            if (tabHost.getCurrentTab() == i) {
                img.setImageResource(MResource.getIdByName(this, "mipmap",
                        "p05_btn_bg_sel"));
            } else {
                img.setImageResource(MResource.getIdByName(this, "mipmap",
                        "p05_btn_bg"));
            }
        }
    }

    /**
     * 验证码获取倒计时
     */
    private void startTimer() {
        // Restarting cancels the previous countdown, so a resend during a running count begins
        // again at 60 seconds.
        stopTimer();
        temp_duration = duration;
        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        };
        mTimer.schedule(mTask, 0, 1000);
    }

    private void stopTimer() {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Back button and back key both return to P04CheckByPhone and finish this screen.
     */
    private void doReturn() {
        Intent intent = new Intent(this, P04CheckByPhone.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void doOnKeyDown() {
        doReturn();
    }

    @Override
    public void doOnDestroy() {
        // Ends the countdown so that no ticks reach the views after the screen is destroyed.
        stopTimer();
    }

}
