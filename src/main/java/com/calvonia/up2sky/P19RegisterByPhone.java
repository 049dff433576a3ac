/*
 * A phone registration screen that collects a phone number, a password typed twice and a
 * verification code. The number is regrouped as 3-4-4 while the user types. The code button checks
 * for 11 digits, stores the number in the shared user data and asks for a code. When the server
 * reports the code was sent, a one-second Timer drives a Handler that hides the button for a
 * 60-second countdown. The register button validates the fields and copies them into the shared
 * user data before sending the request. On a success reply it saves uid, token and ext_info,
 * reports an Up2SkyUser through Up2SkySDK.usCallback and closes the screen.
 */
package com.calvonia.up2sky;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvonia.config.ErrcodeConfig;
import com.calvonia.netlibrary.okhttp.listener.DisposeDataListener;
import com.calvonia.request.RequestCenter;
import com.calvonia.utils.MResource;
import com.calvonia.utils.Up2SkyData;
import com.calvonia.utils.Up2SkyUser;
import com.calvonia.utils.Up2SkyUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class P19RegisterByPhone extends Up2SkyBaseActivity {
    /**
     * Shared user record from Up2SkySDK; the click handlers write the phone number, password and
     * code into it before each request is made.
     */
    private Up2SkyData userData;
    private EditText editAccount;
    private EditText editPwd;
    private EditText editRepeatPwd;
    private EditText editVerifyCode;
    private TextView timeBtn;
    private TextView timeTxt; // 等待x秒后可重新获取

    private Timer mTimer;
    private TimerTask mTask;
    private long duration = 60 * 1000; // 验证码重新获取的倒计时时长，1分钟
    /**
     * Milliseconds left in the running countdown; startTimer resets it to duration and each
     * Handler message lowers it by 1000.
     */
    private long temp_duration;
    /**
     * Runs one tick per timer message on the thread that built the activity, so the view changes
     * happen here and not on the Timer thread. Trace from 60000: the text shows 60, 59 … 1, and
     * the value then reaches 0. The next message skips the text, drops the value to -1000 and
     * takes the restore branch. That makes 61 messages, the last about 60 seconds after the start.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (temp_duration > 0) {
                // Hides and disables the button only on the first tick; later ticks just update
                // the text.
                if (timeBtn.getVisibility() == View.VISIBLE) {
                    timeBtn.setEnabled(false);
                    timeBtn.setVisibility(View.GONE);
                }
                timeTxt.setText(temp_duration / 1000 + "秒后重新获取");
            }
            temp_duration -= 1000;

            // Checked after the decrement, so the button comes back on the message that finds the
            // value already at 0.
            if (temp_duration < 0) {
                stopTimer();
                timeTxt.setText("");
                timeBtn.setEnabled(true);
                timeBtn.setVisibility(View.VISIBLE);
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int initLayout() {
        return MResource.getIdByName(this, "layout", "p19registerbyphone");
    }

    @Override
    public void initData() {
        userData = Up2SkySDK.getUserData();
    }

    @Override
    public void initView() {
        editAccount = findViewById(MResource.getIdByName(this, "id",
                "editTxt_p19_userName"));
        // The limit of 13 is the 11 digits plus the two spaces the watcher below inserts.
        editAccount.setInputType(InputType.TYPE_CLASS_PHONE);
        editAccount.setFilters(new InputFilter[] { new InputFilter.LengthFilter(13) });
        editAccount.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Rebuilds the whole text on every change, keeping a space only at index 3 or 8 and
        // dropping any other space. "13812345678" becomes "138 1234 5678": on reaching length 4 or
        // 9, a space is inserted before the last character.
        editAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A cleared field needs no formatting.
                if (s == null || s.length() == 0) return;
                // 将手机号格式化为 3-4-4 的分组显示
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < s.length(); i++) {
                    if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                        continue;
                    } else {
                        sb.append(s.charAt(i));
                        if ((sb.length() == 4 || sb.length() == 9)
                                && sb.charAt(sb.length() - 1) != ' ') {
                            sb.insert(sb.length() - 1, ' ');
                        }
                    }
                }
                // Calling setText fires this watcher again. The second pass rebuilds an identical
                // string and stops here, which is what ends the recursion.
                if (!sb.toString().equals(s.toString())) {
                    // The cursor normally goes just past the edited character. Example: typing the
                    // 4th digit into "138" gives start 3 and text "138 1". Index 3 is now a space
                    // and before is 0, so the cursor moves to 5, the end of the text. Deleting
                    // instead (before 1) moves it back by one.
                    int index = start + 1;
                    // When the edit position lies past the rebuilt text, the text is left
                    // unformatted, which also keeps setSelection inside its range.
                    if (start >= sb.length()) return;
                    if (sb.charAt(start) == ' ') {
                        if (before == 0) {
                            index++;
                        } else {
                            index--;
                        }
                    } else {
                        if (before == 1) {
                            index--;
                        }
                    }

                    editAccount.setText(sb.toString());
                    editAccount.setSelection(index);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        editPwd = findViewById(MResource.getIdByName(this, "id", "editTxt_p19_pwd"));
        editRepeatPwd = findViewById(MResource.getIdByName(this, "id",
                "editTxt_p19_repeat_pwd"));
        editVerifyCode = findViewById(MResource.getIdByName(this, "id",
                "editTxt_p19_verifyCode"));

        ImageButton btnReturn = findViewById(MResource.getIdByName(this, "id",
                "btn_p19_return"));
        btnReturn.setOnTouchListener(this);
        btnReturn.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                doReturn();
            }
        });

        ImageButton btnHelp = findViewById(MResource.getIdByName(this, "id",
                "btn_p19_help"));
        btnHelp.setOnTouchListener(this);
        btnHelp.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(P19RegisterByPhone.this, P22Help.class);
                P19RegisterByPhone.this.startActivityForResult(intent, 0);
            }
        });

        ImageButton btnRegister = findViewById(MResource.getIdByName(this, "id",
                "btn_p19_register"));
        btnRegister.setOnTouchListener(this);
        btnRegister.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Strips the display spaces so that the checks and the server see digits only.
                String account = editAccount.getText().toString().trim().replace(" ", "");
                String pwd = editPwd.getText().toString();
                String repeatPwd = editRepeatPwd.getText().toString();
                String verifyCode = editVerifyCode.getText().toString();

                // Checks run in this order: matching passwords, then the account, then the
                // password format. The verification code is not checked here.
                if (!pwd.equals(repeatPwd)) {
                    Toast.makeText(P19RegisterByPhone.this, "两次密码不同！", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.e("注册：", account);
                // Accepts 6 to 11 letters or digits, so an 11-digit phone number passes. This is
                // looser than the exactly-11-digits check on the code button.
                if (!account.matches("[a-zA-Z0-9]{6,11}")) {
                    Toast.makeText(P19RegisterByPhone.this,
                            "请输入正确的账号,长度为6-11位字符，不包含中文", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A password is 6 to 18 characters drawn from letters, digits and the listed
                // punctuation, which includes some full-width marks.
                if (!pwd.matches("[a-zA-Z0-9,./<>?；+\\-_*‘：“\"']{6,18}")) {
                    Toast.makeText(P19RegisterByPhone.this,
                            "请输入正确的密码,长度为6-18位字符，不包含中文", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The account string becomes both the phone number and the user name.
                userData.setPhone_no(account);
                userData.setUser_name(account);
                userData.setPassword(pwd);
                userData.setVerify_code(verifyCode);

                RequestCenter.p19RegisterByPhone(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        try {
                            JSONObject json_data = new JSONObject(responseObj.toString());
                            // Any err_desc from the server is shown, whatever the err_code.
                            if(json_data.has("err_desc")){
                                Toast.makeText(P19RegisterByPhone.this,json_data.getString("err_desc"),Toast.LENGTH_SHORT).show();
                            }
                             // A registration-success code and a login-success code are handled
                             // the same way. err_code is compared here as a string and later read
                             // with getInt.
                             if(json_data.getString("err_code").equals(ErrcodeConfig.ERR_CODE_REG_SUCCESS) || json_data.getString("err_code").equals(ErrcodeConfig.ERR_CODE_LOGIN_SUCCESS)){
                                 // Without both uid and token, nothing further happens. ext_info
                                 // must also be present: getString throws JSONException for a
                                 // missing key, and the catch below ends the handling.
                                 if(json_data.has("uid") && json_data.has("token")) {
                                         String ext_info = json_data.getString("ext_info");

                                         if (json_data.has("age")) {
                                             userData.setAge(json_data.getString("age"));
                                         }
                                         if (json_data.has("realname_flag")) {
                                             userData.setRealname_flag(json_data.getString("realname_flag"));
                                             // doBandAuth runs only after realname_flag has been
                                             // stored in userData.
                                             Up2SkySDK.doBandAuth();
                                         }
                                         // uid is read as a long and turned into text, so a
                                         // non-numeric uid throws into the catch.
                                         String uid = String.valueOf(json_data.getLong("uid"));
                                         String token = json_data.getString("token");

                                         userData.setOldUserId(uid);

                                         // The SDK's register callback fires only when the reply
                                         // marks the account as newly registered with "1".
                                         if(json_data.has("register") && json_data.getString("register").equals("1")){
                                             Up2SkySDK.initCallBack.onRegister(uid);
                                         }


                                     // The session is written to file before the success callback,
                                     // so it is stored by the time the caller is told.
                                     Up2SkyUtil.doSaveUserDataToFile(P19RegisterByPhone.this, uid, token, ext_info);

                                     Up2SkyUser user = new Up2SkyUser();
                                     user.setUid(uid);
                                     // The reported user name is the uid, not the phone number.
                                     user.setUserName(uid);
                                     user.setToken(token);
                                     user.setLoginType(1);
                                     Up2SkySDK.usCallback.onSuccess(user, json_data.getInt("err_code"));
                                     Up2SkySDK.checkDeleteAccount();
                                     // Closes this screen without opening another one.
                                     finish();

                                 }

                             }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {

                    }
                });

            }
        });

        timeBtn = findViewById(MResource.getIdByName(this, "id",
                "btn_p19_getverifycode"));
        timeBtn.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Same space stripping as on register, so "138 1234 5678" is checked as
                // "13812345678".
                String account = editAccount.getText().toString().trim().replace(" ", "");

                // The code can be requested only for exactly 11 digits.
                if (!account.matches("[0-9]{11}")) {
                    Toast.makeText(P19RegisterByPhone.this, "手机号格式不对", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The number is stored in userData before RequestVerifyCode runs.
                userData.setPhone_no(account);

                RequestVerifyCode();
            }
        });

        ImageView hide = findViewById(MResource.getIdByName(this, "id", "btn_p19_hide_pwd"));
        hide.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The current state is read from the first password field only, and both fields
                // are always switched together with the eye icon.
                TransformationMethod oldType = editPwd.getTransformationMethod();
                if (PasswordTransformationMethod.getInstance().equals(oldType)) {
                    //设置成显示密码
                    editPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    editRepeatPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    Drawable drawable = getResources().getDrawable(R.drawable.v3_btn_eye_open);
                    hide.setImageDrawable(drawable);
                } else {
                    editPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    editRepeatPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    Drawable drawable = getResources().getDrawable(R.drawable.v3_btn_eye_close);
                    hide.setImageDrawable(drawable);
                }
            }
        });

        // timeTxt is found here, and the Handler only uses it after a click has started the timer.
        timeTxt = findViewById(MResource.getIdByName(this, "id", "txt_p19_timeTip"));
    }

    /**
     * Back button and back key both lead to P02Login, and this screen is finished so it leaves the
     * stack.
     */
    private void doReturn() {
        Intent intent = new Intent(this, P02Login.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void doOnKeyDown() {
        doReturn();
    }

    /**
     * Stops any running countdown first, so another success reply restarts from 60 instead of
     * adding a second timer. The TimerTask fires at once and then every 1000 ms. It only posts a
     * message, leaving all view work to mHandler.
     */
    private void startTimer() {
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

    /**
     * Cancels and clears both objects, so later calls, from the Handler or from doOnDestroy, find
     * nothing left to cancel.
     */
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
     * Takes no argument and is called only after the phone number has been put into userData.
     */
    private void RequestVerifyCode() {
        RequestCenter.getVerifyCode(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {

                try {
                    JSONObject json_data = new JSONObject(responseObj.toString());
                    if(json_data.has("err_desc")){
                        Toast.makeText(P19RegisterByPhone.this,json_data.getString("err_desc"),Toast.LENGTH_SHORT).show();
                    }
                    // The countdown starts only when the server answers 3200. Other replies and
                    // parse errors are swallowed, and failures only show a toast, so the button
                    // stays usable.
                    if(json_data.getString("err_code").equals(ErrcodeConfig.ERR_CODE_SEND_VERIFYCODE_SUCCESS)) {
                        startTimer();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Object responseObj) {
                Toast.makeText(P19RegisterByPhone.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void doOnDestroy() {
        // Stops the timer so that no ticks reach the views after the screen is destroyed.
        stopTimer();
    }
}
