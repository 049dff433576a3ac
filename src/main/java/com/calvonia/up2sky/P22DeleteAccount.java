/*
 * Collects the phone number, identity details and SMS verification code for an account-deletion
 * request. The screen pre-fills the fields from the shared Up2SkyData and writes them back before
 * moving on to DeleteConfirm. The verification-code button validates the phone number and asks the
 * server to send a code. Only a success reply starts a 60-second countdown. During the countdown,
 * a java.util.Timer posts ticks to mHandler, which hides the button and updates the tip text on
 * the UI thread. stopTimer is the single teardown path, used by a restart, by the countdown's end
 * and by doOnDestroy.
 */
package com.calvonia.up2sky;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class P22DeleteAccount extends Up2SkyBaseActivity {
    private EditText editAccount;
    private EditText editIdno;
    private EditText editRealname;
    private EditText editVerifyCode;
    private Up2SkyData userData;
    private TextView timeBtn;
    private TextView timeTxt;
    /**
     * Countdown length in milliseconds (60 000 ms = 60 s); temp_duration below holds the remaining
     * time.
     */
    private long duration = 60 * 1000;
    private long temp_duration;
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper. Ticks
     * sent from the Timer thread are therefore handled where views may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Tick trace from 60000: the first tick shows 60 and leaves 59000. The tick at 1000
            // shows 1 and leaves 0. The next tick skips the text, drops to -1000 and restores the
            // button, about 61 s after the start.
            if (temp_duration > 0) {
                // The button is hidden only on the first tick that finds it visible, so the user
                // cannot request another code mid-countdown.
                if (timeBtn.getVisibility() == View.VISIBLE) {
                    timeBtn.setEnabled(false);
                    timeBtn.setVisibility(View.GONE);
                }
                timeTxt.setText(temp_duration / 1000 + "秒后重新获取");
            }
            temp_duration -= 1000;
            // The countdown ends once the remaining time goes below zero. The button is re-enabled
            // and shown, and the tip is cleared, so the user can request a new code.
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
        return MResource.getIdByName(this, "layout", "p22deleteaccount");
    }

    @Override
    public void initData() {
        userData = Up2SkySDK.getUserData();
    }

    @Override
    public void initView() {
        editAccount = findViewById(MResource.getIdByName(this, "id", "editTxt_p22_userName"));
        editIdno = findViewById(MResource.getIdByName(this, "id", "editTxt_p22_sfzh"));
        editRealname = findViewById(MResource.getIdByName(this, "id", "editTxt_p22_zsxm"));
        editVerifyCode = findViewById(MResource.getIdByName(this, "id", "editTxt_p22_verifyCode"));

        // The fields are pre-filled from the shared user data, which the apply button writes back
        // before leaving. Details entered earlier therefore reappear when the screen is opened
        // again.
        editAccount.setText(userData.getPhone_no());

        editRealname.setText(userData.getRealname());
        editIdno.setText(userData.getIdno());
        editVerifyCode.setText(userData.getVerify_code());

        ImageButton btnReturn = findViewById(MResource.getIdByName(this, "id", "btn_p22_return"));
        btnReturn.setOnTouchListener(this);
        btnReturn.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                doReturn();
            }
        });

        ImageButton btnHelp = findViewById(MResource.getIdByName(this, "id", "btn_p22_help"));
        btnHelp.setOnTouchListener(this);
        btnHelp.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(P22DeleteAccount.this, P22Help.class);
                startActivityForResult(intent, 0);
            }
        });

        timeBtn = findViewById(MResource.getIdByName(this, "id", "btn_p22_getverifycode"));
        timeBtn.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Spaces are removed before validation. For example, "138 0000 0000" becomes
                // "13800000000", which matches exactly 11 digits.
                String mobile = editAccount.getText().toString().trim().replace(" ", "");
                if (!mobile.matches("[0-9]{11}")) {
                    Toast.makeText(P22DeleteAccount.this, "手机号格式不对", Toast.LENGTH_SHORT).show();
                    return;
                }
                RequestVerifyCode(mobile);
            }
        });

        timeTxt = findViewById(MResource.getIdByName(this, "id", "txt_p22_timeTip"));

        ImageButton btnApply = findViewById(MResource.getIdByName(this, "id", "btn_p22_apply"));
        btnApply.setOnTouchListener(this);
        btnApply.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The apply checks run in order: phone, then a 6-digit code, then non-empty name
                // and ID number. The first check that fails shows its toast and stops.
                String mobile = editAccount.getText().toString().trim().replace(" ", "");
                if (!mobile.matches("[0-9]{11}")) {
                    Toast.makeText(P22DeleteAccount.this, "手机号格式不对", Toast.LENGTH_SHORT).show();
                    return;
                }
                String verifycode = editVerifyCode.getText().toString();
                if (!verifycode.matches("[0-9]{6}")) {
                    Toast.makeText(P22DeleteAccount.this, "验证码格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                String realname = editRealname.getText().toString();
                String idno = editIdno.getText().toString();
                if (realname.isEmpty() || idno.isEmpty()) {
                    Toast.makeText(P22DeleteAccount.this, "身份信息不可以为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The shared user data is updated only after all checks pass. DeleteConfirm is
                    // then opened and this screen is finished, so Back from there does not return
                    // here.
                    userData.setPhone_no(editAccount.getText().toString());
                    userData.setRealname(editRealname.getText().toString());
                    userData.setIdno(editIdno.getText().toString());
                    userData.setVerify_code(editVerifyCode.getText().toString());

                    Intent intent = new Intent(P22DeleteAccount.this, DeleteConfirm.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Back and the return button both go to P13LoginSelect instead of just closing, so the user
     * lands on that screen.
     */
    private void doReturn() {
        Intent intent = new Intent(this, P13LoginSelect.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void doOnKeyDown() {
        doReturn();
    }

    @Override
    public void doOnDestroy() {
        // Stopping the timer here keeps the Timer thread from posting ticks to a destroyed
        // activity.
        stopTimer();
    }

    private void startTimer() {
        // Stops a running countdown and resets the remaining time on every start. The task fires
        // at delay 0 and then every 1000 ms.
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
     * Null checks let this run any number of times. A cancelled java.util.Timer cannot take new
     * tasks, so the fields are nulled and startTimer always builds a fresh Timer.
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

    private void RequestVerifyCode(String phoneOrAccount) {
        // The number is stored in the shared user data before the request, because getVerifyCode
        // takes only the listener.
        userData.setPhone_no(phoneOrAccount);
        RequestCenter.getVerifyCode(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                try {
                    JSONObject msg = new JSONObject(responseObj.toString());
                    if (msg.has("err_desc"))
                        Toast.makeText(P22DeleteAccount.this, msg.getString("err_desc"), Toast.LENGTH_SHORT).show();
                    // Only the send-success err_code starts the countdown. Any other code leaves
                    // the button usable after the server message is shown.
                    if (!msg.getString("err_code").equals(ErrcodeConfig.ERR_CODE_SEND_VERIFYCODE_SUCCESS)) {
                        return;
                    }
                    startTimer();
                } catch (Exception err) {

                }
            }

            @Override
            public void onFailure(Object responseObj) {
                Toast.makeText(P22DeleteAccount.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
