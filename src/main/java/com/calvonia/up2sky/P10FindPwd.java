/*
 * Password-reset screen: the user enters a phone number (grouped 3-4-4 live by the same watcher
 * logic as the phone login screen), requests a verification code, then submits the code with a new
 * password typed twice. A successful code request starts a 60-second countdown driven by a Timer
 * whose ticks are forwarded to a main-thread Handler, which hides the send button, shows the
 * remaining seconds and restores the button when the count runs out. Submitting validates the
 * number, the matching passwords and a non-empty code, copies them into the shared Up2SkyData and
 * calls the reset request; success opens P21FindPwdResult and a non-success code is reported
 * through Up2SkySDK.usCallback. The return button and key hook reopen P02Login when the intent's
 * "oldActivityName" extra names it.
 */
package com.calvonia.up2sky;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class P10FindPwd extends Up2SkyBaseActivity{
    private EditText editPhoneNo;
    private EditText editVerifyCode;
    private EditText editTxtPwd;
    private EditText editTxtRepeatPwd;

    /**
     * Hidden and disabled while the countdown runs, restored by the last tick.
     */
    private ImageButton timeBtn;
    /**
     * Shows the remaining seconds of the countdown and is cleared when it ends.
     */
    private TextView timeTxt;


    //倒计时任务
    private TimerTask mTask;
    //进行倒计时的计时器
    private Timer mTimer;
    //设置倒计时总计时时长
    private long duration = 60 * 1000;
    //记录倒计时记时时长
    private long temp_duration;

    /**
     * Read from the intent extras in initView; doReturn compares it with "P02Login", so the extras
     * have to contain this key.
     */
    private String oldActivityName;

    private Up2SkyData userData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int initLayout() {
        return MResource.getIdByName(this, "layout", "p10findpwd");
    }

    @Override
    public void initData() {
        userData = Up2SkySDK.getUserData();
    }

    @Override
    public void initView() {
        editPhoneNo = this.findViewById(MResource.getIdByName(this, "id", "editTxt_p10_phoneNo"));

        editPhoneNo.setInputType(InputType.TYPE_CLASS_PHONE);
        // 13 characters is 11 digits plus the separators at index 3 and 8.
        editPhoneNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        editPhoneNo.setImeOptions(EditorInfo.IME_ACTION_DONE);

        editVerifyCode = this.findViewById(MResource.getIdByName(this, "id", "editTxt_p10_verifyCode"));
        editTxtPwd = this.findViewById(MResource.getIdByName(this, "id", "editTxt_p10_pwd"));
        editTxtRepeatPwd = this.findViewById(MResource.getIdByName(this, "id", "editTxt_p10_repeatpwd"));

        ImageButton imageButton = (ImageButton) this.findViewById(MResource.getIdByName(this, "id", "btn_p10_return"));
        imageButton.setOnTouchListener(this);
        // Replaced further down by the listener that calls doReturn, because setOnClickListener
        // keeps only the last listener; the touch listener set here stays.
        imageButton.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                finish();
            }
        });
        imageButton = (ImageButton) this.findViewById(MResource.getIdByName(this, "id", "btn_p10_help"));
        imageButton.setOnTouchListener(this);
        imageButton.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(P10FindPwd.this, P22Help.class);
                startActivityForResult(intent, 0);
            }
        });

        //隐藏显示密码按钮
        ImageView btnHidePwd = (ImageView) this.findViewById(MResource.getIdByName(this, "id", "btn_p10_hide_pwd"));
        btnHidePwd.setOnTouchListener(this);
        btnHidePwd.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                TransformationMethod method = editTxtPwd.getTransformationMethod();
                // The choice is made from the first password field only and both fields are then
                // set the same way, so they always toggle together with the eye icon.
                if (PasswordTransformationMethod.getInstance().equals(method)) {
                    editTxtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    editTxtRepeatPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    btnHidePwd.setImageDrawable(getResources().getDrawable(R.drawable.v3_btn_eye_open));
                } else {
                    editTxtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    editTxtRepeatPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    btnHidePwd.setImageDrawable(getResources().getDrawable(R.drawable.v3_btn_eye_close));
                }
            }
        });


        // Same regrouping as the phone login screen: spaces are kept only at index 3 and 8, a
        // space is inserted when the rebuilt text reaches length 4 or 9, e.g. "13812345678"
        // becomes "138 1234 5678".
        editPhoneNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() != 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < s.length(); i++) {
                        //处理前删除空格，避免重复添加
                        if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                            continue;
                        } else {
                            //在输入框添加文本
                            stringBuilder.append(s.charAt(i));
                            //处理要标点的逻辑
                            if (stringBuilder.length() == 4 || stringBuilder.length() == 9) {
                                //当最后一个字符不是空格的时候则添加，避免添加两次空格
                                if (stringBuilder.charAt(stringBuilder.length() - 1) != ' ') {
                                    stringBuilder.insert(stringBuilder.length() - 1, ' ');
                                }
                            }
                        }
                    }
                    //当字符串没有发生变化的时候不进行覆盖，避免死循环
                    if (!stringBuilder.toString().equals(s.toString())) {
                        //记录当前光标位置
                        int index = start + 1;
                        // Stops before charAt(start) can run past the end of a rebuilt text that
                        // came out shorter than the change position.
                        if (stringBuilder.length() <= start) {//复制了字符串
                            return;
                        }
                        //当前光标所处位置为分隔符的时候进行处理
                        if (stringBuilder.charAt(start) == ' ') {
                            if (before == 0) {//添加操作
                                index++;
                            } else {//删除操作
                                index--;
                            }
                        } else if (before == 1) {//删除了一个字符
                            index--;
                        }
                        editPhoneNo.setText(stringBuilder.toString());
                        //重置光标位置
                        editPhoneNo.setSelection(index);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        Bundle bundle =getIntent().getExtras();
        oldActivityName = bundle.getString("oldActivityName");


        //返回
        this.findViewById(MResource.getIdByName(this, "id", "btn_p10_return"))
                .setOnClickListener(new OnSdkMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        doReturn();
                    }
                });


        timeBtn = (ImageButton) this.findViewById(MResource.getIdByName(this, "id", "btn_p10_verifyCode"));
        // Unlike the other buttons, no touch listener is attached to the send-code button.
        timeBtn.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {

                editPhoneNo.getPaint().setFlags(0);
                String phone_no_string = editPhoneNo.getText().toString().trim().replace(" ", "");
                if (phone_no_string.isEmpty() || !isChinaPhoneLegal(phone_no_string)) {
                    Toast.makeText(P10FindPwd.this, "手机号格式不对", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The number is stored in the shared user data before the request; getVerifyCode
                // itself receives only the listener.
                userData.setPhone_no(phone_no_string);
                RequestCenter.getVerifyCode(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        Log.e("获取验证码", "onSuccess: " +  responseObj.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(responseObj.toString());
                            if (jsonObject.has("err_desc")) {
                                Toast.makeText(P10FindPwd.this, jsonObject.getString("err_desc"), Toast.LENGTH_SHORT).show();
                            }
                            String err_code = jsonObject.getString("err_code");
                            // The countdown starts only on the send-success code; other codes just
                            // show their err_desc if any, and parsing failures are caught and
                            // ignored.
                            if (!err_code.equals(ErrcodeConfig.ERR_CODE_SEND_VERIFYCODE_SUCCESS)) {
                                return;
                            }
                            startTimer();
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        Toast.makeText(P10FindPwd.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // Looked up after the send listener is attached, but before any click can reach the
        // Handler that uses it.
        timeTxt = this.findViewById(MResource.getIdByName(this, "id", "txt_p10_timeTip"));

        //提交
        imageButton = this.findViewById(MResource.getIdByName(this, "id", "btn_p10_findpwd"));
        imageButton.setOnTouchListener(this);
        imageButton.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Spaces are stripped so the 11-digit check sees only digits, e.g. "138 1234 5678"
                // becomes "13812345678".
                String phone_no_string = editPhoneNo.getText().toString().trim().replace(" ", "");
                if (phone_no_string.isEmpty() || !isChinaPhoneLegal(phone_no_string)) {
                    Toast.makeText(P10FindPwd.this, "手机号格式不对", Toast.LENGTH_SHORT).show();
                    return;
                }
                userData.setPhone_no(phone_no_string);

                String pwdString = editTxtPwd.getText().toString();
                String rptString = editTxtRepeatPwd.getText().toString();
                // Two empty password fields count as equal and pass this check.
                if (!pwdString.equals(rptString)) {
                    Toast.makeText(P10FindPwd.this, "两次密码不同！", Toast.LENGTH_SHORT).show();
                    return;
                }
                String verifyCode = editVerifyCode.getText().toString();
                // An empty code ends the submit with no message.
                if (verifyCode.isEmpty()) {
                    return;
                }
                // All four values go into the shared user data before p21resetphonepwd, which is
                // given only the listener.
                userData.setVerify_code(verifyCode) ;
                userData.setPhone_no(phone_no_string);
                userData.setUser_name(phone_no_string);
                userData.setPassword(pwdString);
                RequestCenter.p21resetphonepwd(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseObj.toString());
                            if (jsonObject.has("err_desc")) {
                                Toast.makeText(P10FindPwd.this, jsonObject.getString("err_desc"), Toast.LENGTH_SHORT).show();
                            }
                            String err_code = jsonObject.getString("err_code");
                            if (!err_code.equals(ErrcodeConfig.ERR_CODE_PHONE_RESETPWD_SUCCESS)) {
                                // getInt parses the err_code string as a number; if it isn't
                                // numeric a JSONException goes to the catch below, which reports
                                // ERR_CODE_INVALID_JSON instead.
                                Up2SkySDK.usCallback.onError(jsonObject.getInt("err_code"));
                                return;
                            }
                            Intent intent = new Intent(P10FindPwd.this, P21FindPwdResult.class);
                            startActivity(intent);
                            finish();
                        } catch (JSONException e) {
                            // Only JSONException is caught, so invalid JSON and a missing or
                            // non-numeric err_code all end in the same invalid-JSON report.
                            e.printStackTrace();
                            Up2SkySDK.usCallback.onError(Integer.parseInt(ErrcodeConfig.ERR_CODE_INVALID_JSON));
                        }

                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        Toast.makeText(P10FindPwd.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    //检查是否是电话号码
    public static boolean isChinaPhoneLegal(String str) {
        // matches() requires the whole string to be exactly 11 ASCII digits: "13812345678" passes,
        // a 10- or 12-digit string fails.
        String regExp = "^\\d{11}";

        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * Any running timer is stopped and a new Timer is created on each call. The first tick hides
     * and disables the send button, and it stays that way until stopTimer has run.
     */
    private void startTimer() {
        // Stopping first keeps at most one Timer alive, and the count restarts from the full 60000
        // ms.
        stopTimer();
        temp_duration = duration;
        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so it only posts a message and leaves
                // all view changes to mHandler.
                mHandler.sendEmptyMessage(1);
            }
        };
        // Delay 0 and period 1000 ms: the first tick arrives at once, then one per second.
        mTimer.schedule(mTask, 0, 1000);
    }

    /**
     * Created with the no-argument constructor during construction, so it is bound to the thread
     * that builds the activity and its handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Trace from 60000: the first tick shows 60 seconds and leaves 59000; the tick at 1000
            // shows 1 and leaves 0; the next tick skips the display, drops to -1000 and enters the
            // reset below, so 61 ticks cover about 60 seconds.
            if (temp_duration > 0) {
                if (timeBtn.getVisibility() == View.VISIBLE) {
                    timeBtn.setEnabled(false);
                    timeBtn.setVisibility(View.GONE);
                }
                timeTxt.setText("重发(" + temp_duration / 1000 + "秒)");
            }
            temp_duration -= 1000;
            // Reached once the count goes below zero: the timer is cancelled, the text cleared and
            // the send button shown and enabled again.
            if (temp_duration < 0) {
                stopTimer();
                timeTxt.setText("");
                timeBtn.setEnabled(true);
                timeBtn.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 用于停止倒计时的方法
     */
    private void stopTimer() {
        // Both task and timer are cancelled and nulled; when nothing is running both checks fail
        // and the call does nothing.
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
    private void doReturn() {
        // Only "P02Login" reopens the login screen; any other value just closes this one.
        if (oldActivityName.equals("P02Login")) {
            Intent intent = new Intent(P10FindPwd.this, P02Login.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void doOnKeyDown() {
        // Base-class key hook, routed through the same path as the return button.
        doReturn();
    }

    @Override
    public void doOnDestroy() {
        // Cancels the timer so no further ticks reach the Handler after destruction.
        stopTimer();
    }

}
