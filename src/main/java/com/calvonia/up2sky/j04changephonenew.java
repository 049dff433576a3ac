/*
 * Third step of changing the bound phone: the user enters a new number, requests a code for it,
 * and submits the number and code to change the binding. The code button and the change button
 * both accept the number only as 11 digits after trimming and removing spaces, and the change
 * button also requires a six-digit code. A successful code request starts the same one-second
 * Timer and mHandler countdown as the previous step. A successful change writes a saved login line
 * for the new number, reloads account info into userData and opens j05changephoneresult. onResume
 * repeats initView after its first run, and doOnDestroy stops the countdown.
 */
package com.calvonia.up2sky;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calvonia.config.ErrcodeConfig;
import com.calvonia.netlibrary.okhttp.listener.DisposeDataListener;
import com.calvonia.request.RequestCenter;
import com.calvonia.utils.MResource;
import com.calvonia.utils.Up2SkyData;
import com.calvonia.utils.Up2SkyUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

//更换中心-绑定手机-填写新手机号和验证码
public class j04changephonenew extends Up2SkyBaseActivity
{
    /**
     * Shared user data; this screen writes the new-phone flag, the new number and the new code
     * into it, and after a change reads the password, login model, old user id and last token from
     * it.
     */
    private Up2SkyData userData;

    private TextView timeTxt;
    private ImageButton timeBtn;
    private EditText editVerifyCode;
    EditText editTxt_phone_number;

    /**
     * Set by the first initView; after that, every onResume runs initView again to re-find the
     * views and re-attach the listeners.
     */
    private Boolean  isInit = false;


    @Override
    public int  initLayout()
    {
        return MResource.getIdByName(this,"layout","j04changephonenew");
    }

    @Override
    public void  initView()
    {
        isInit = true;

        //手机编辑
        editTxt_phone_number = (EditText)findViewById(MResource.getIdByName(this,"id","editTxt_phone_number"));
        //验证码编辑
        editVerifyCode = (EditText)findViewById(MResource.getIdByName(this,"id","editTxt_verifyCode"));

        //验证码按钮
        timeBtn = (ImageButton) findViewById(MResource.getIdByName(this,"id","btn_verifyCode"));
        timeBtn.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                //获取验证码到新手机
                String phone_no = editTxt_phone_number.getText().toString().trim().replace(" ", "");
                // Exactly eleven ASCII digits are required; a "+86" prefix or a dash fails the
                // check.
                if (phone_no.matches("[0-9]{11}") == false) {
                    Toast.makeText(j04changephonenew.this, "手机号格式不对", Toast.LENGTH_SHORT).show();
                    return;
                }
                RequestVerifyCode(phone_no);
            }
        });

        timeTxt = (TextView)findViewById(MResource.getIdByName(this,"id","txt_timeTip"));

        ImageButton btnReturn = (ImageButton)findViewById(MResource.getIdByName(this,"id","btn_return"));
        if (btnReturn != null)
        {
            btnReturn.setOnTouchListener(this);
            btnReturn.setOnClickListener(new OnSdkMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    finish();
                }
            });
        }

        ImageButton btnHelp = (ImageButton)findViewById(MResource.getIdByName(this,"id","btn_help"));
        if (btnHelp != null)
        {
            btnHelp.setOnTouchListener(this);
            // Help opens on top of this screen without finishing it, so back returns here.
            btnHelp.setOnClickListener(new OnSdkMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    Intent intent = new Intent(j04changephonenew.this, P22Help.class);
                    startActivityForResult(intent, 0);
                }
            });
        }

        ImageButton btnChangePhone = (ImageButton)findViewById(MResource.getIdByName(this,"id","btn_change_phone"));
        btnChangePhone.setOnTouchListener(this);
        btnChangePhone.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                //提交验证码
                String phone_no = editTxt_phone_number.getText().toString().trim().replace(" ", "");
                if (phone_no.matches("[0-9]{11}") == false) {
                    Toast.makeText(j04changephonenew.this, "手机号格式不对", Toast.LENGTH_SHORT).show();
                    return;
                }
                String verify_code = editVerifyCode.getText().toString();
                // Exactly six ASCII digits are required; anything else shows the format toast and
                // sends nothing.
                if (verify_code.matches("[0-9]{6}") == false) {
                    Toast.makeText(j04changephonenew.this, "验证码格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }

                //修改手机
                changePhone(phone_no, verify_code);
            }
        });
    }

    @Override
    public void  initData()
    {
        userData = Up2SkySDK.getUserData();

    }

    @Override
    public void  doOnKeyDown()
    {
        finish();
    }

    @Override
    public  void  onResume()
    {
        super.onResume();
        if ( isInit )
            initView();
    }

    @Override
    public  void  doOnDestroy()
    {
        stopTimer();
    }

    /**
     * Same countdown as the previous step: from 60000 the label runs 60 to 1, and the button
     * reappears on the 61st tick.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if ( temp_duration > 0 ) {
                if (timeBtn.getVisibility() == View.VISIBLE) {
                    timeBtn.setEnabled(false);
                    timeBtn.setVisibility(View.GONE);
                }

                timeTxt.setText((temp_duration/1000)+"秒后重新获取");
            }
            //每次减1秒
            temp_duration = temp_duration - 1000;
            if (temp_duration < 0) {
                stopTimer();
                timeTxt.setText("");

                timeBtn.setEnabled(true);
                timeBtn.setVisibility(View.VISIBLE);
            }
        }
    };


    private TimerTask mTask;
    private Timer mTimer;
    /**
     * Milliseconds left, set to 60000 by startTimer and reduced by 1000 per tick.
     */
    private long temp_duration;
    //开始倒计时
    private void startTimer() {
        // Cancelling any earlier countdown first keeps two timers from decrementing temp_duration
        // together.
        stopTimer();
        temp_duration = 60000;

        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        };

        // Zero delay shows the first label immediately; later ticks follow every 1000 ms.
        mTimer.schedule(mTask, 0, 1000);
    }
    //停止倒计时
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


    private void RequestVerifyCode(String phone_no)
    {
        // The new-phone flag and the target number go onto userData before the request, since
        // getVerifyCode receives only the listener.
        userData.setIsNewPhone(true);
        userData.setPhone_no_new(phone_no);

        RequestCenter.getVerifyCode(new DisposeDataListener()
        {
            @Override
            public void onSuccess(Object responseObj) {
                try {
                    JSONObject jsonObject = new JSONObject(responseObj.toString());
                    if (jsonObject.has("err_desc")) {
                        Toast.makeText(j04changephonenew.this, jsonObject.getString("err_desc"), Toast.LENGTH_SHORT).show();
                    }
                    String err_code = jsonObject.getString("err_code");
                    // Only the send-success code starts the countdown; other codes leave the
                    // button usable.
                    if (err_code.equals(ErrcodeConfig.ERR_CODE_SEND_VERIFYCODE_SUCCESS) == false) {
                        return;
                    }
                    startTimer();
                }catch (Exception ex){ }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // A network failure only shows a toast and starts no countdown.
                Toast.makeText(j04changephonenew.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

        });
    }


    /**
     * Stores the number and code on userData, then sends the change request; err_code "0" counts
     * as success.
     */
    private void changePhone(String phone_no, String verify_code)
    {
        userData.setPhone_no_new(phone_no);
        userData.setVerify_code_new(verify_code);

        RequestCenter.changePhone(
                new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        try {
                            // A body that is not JSON or has no err_code ends here without a
                            // message, and nothing is saved.
                            JSONObject jsonObject = new JSONObject(responseObj.toString());

                            // optString yields an empty string when err_desc is missing, so no
                            // toast appears in that case.
                            String err_desc = jsonObject.optString("err_desc");
                            if (err_desc.length() > 0) {
                                Toast.makeText(j04changephonenew.this, err_desc, Toast.LENGTH_SHORT).show();
                            }
                            String err_code = jsonObject.getString("err_code");

                            //失败
                            if (err_code.equals("0") == false) {
                                return;
                            }

                            // The old user id and its last login token are read before the phone
                            // fields are switched below.
                            String old_user_id = userData.getOldUserId();
                            //取得旧账号的token
                            String last_login_token =  userData.getLast_login_token();
                            // Fields joined by '#': new number, password, login model, new number
                            // again, last token, so the new number fills the first and fourth
                            // places.
                            String second_line = userData.getPhone_no_new() + "#" +
                                                 userData.getPassword() + "#" +
                                                 userData.getLogin_model() + "#" +
                                                 userData.getPhone_no_new() + "#" + last_login_token;

                            // The file is written before phone_no and user_name change, and is
                            // read back right after.
                            Up2SkyUtil.doSaveUserDataToFile(j04changephonenew.this, old_user_id, last_login_token, second_line);
                            //新账号
                            userData.setPhone_no(userData.getPhone_no_new());
                            userData.setUser_name(userData.getPhone_no_new());
                            //重新读出新账号信息，
                            String accountInfo = Up2SkyUtil.doLoadUserDataFromFile(Up2SkySDK.getMainAct());
                            Log.e("Unity", "doLoadUserDataFromFile: " + accountInfo);

                            userData.setAccountInfo(accountInfo);

                            //显示更换结果
                            Intent intent = new Intent(j04changephonenew.this, j05changephoneresult.class);
                            startActivityForResult(intent, 0);

                            // Finishing after starting the result screen means going back from it
                            // does not return here.
                            finish();
                        }catch (Exception ex){ }
                    }

                    // A network failure gives no message and leaves the user on this screen.
                    @Override
                    public void onFailure(Object reasonObj) {

                    }
                });
    }
}
