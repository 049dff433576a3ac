/*
 * Second step of changing the bound phone: shows the current number, sends a verification code to
 * it, and checks the six-digit code the user types before moving on to the new-number screen.
 * initData fetches the shared user data object, and initView reads the stored number from it and
 * wires the buttons, so initView depends on userData already being set. A successful code request
 * starts a Timer whose task posts to mHandler once a second; the handler hides the code button,
 * counts down in timeTxt and restores the button at the end. Passing checkPhone opens
 * j04changephonenew and closes this screen, and destroying the screen stops the countdown.
 */
package com.calvonia.up2sky;

import android.content.Intent;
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
import com.calvonia.utils.Up2SkyUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

//更换中心-绑定手机-填写验证码
public class j03changephone extends Up2SkyBaseActivity
{
    /**
     * Shared user data object from Up2SkySDK; this screen reads the current phone number from it
     * and writes the phone number and the entered code into it before each request.
     */
    private Up2SkyData userData;

    private TextView timeTxt;
    private ImageButton timeBtn;
    private EditText editVerifyCode;

    /**
     * Set by the first initView; after that, every onResume runs initView again, which refreshes
     * the shown number and re-attaches all listeners.
     */
    private Boolean  isInit = false;

    //验证码按钮点击后
    private TimerTask mTask;
    /**
     * Timer and task that drive the countdown; stopTimer cancels both and resets them to null, so
     * null means no countdown is running.
     */
    private Timer mTimer;
    /**
     * Countdown length in milliseconds; 60000 gives labels from 60 down to 1 second.
     */
    private long duration = 60000;
    /**
     * Milliseconds left, copied from duration when a countdown starts and reduced by 1000 on each
     * handler message.
     */
    private long temp_duration;
    @Override
    public int  initLayout()
    {
        return MResource.getIdByName(this,"layout","j03changephone");
    }

    @Override
    public void  initView()
    {
        isInit = true;

        //显示当前手机号
        TextView textViewNumber = (TextView)findViewById(MResource.getIdByName(this,"id","txt_phone_numer"));
        // An empty stored number skips formatting and leaves the label as the layout sets it.
        String phone_no = userData.getPhone_no();
        if ( phone_no.isEmpty() == false )
        {
            phone_no = Up2SkyUtil.getPhoneString(phone_no);
            textViewNumber.setText(phone_no);
        }
        //验证码编辑
        editVerifyCode = (EditText)findViewById(MResource.getIdByName(this,"id","txt_verifyCode"));

        //验证码按钮
        timeBtn = (ImageButton) findViewById(MResource.getIdByName(this,"id","btn_verifyCode"));
        // The code goes to the number already stored in userData, not to anything typed on this
        // screen.
        timeBtn.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                //获取验证码到老手机
                String phone_no = userData.getPhone_no();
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

        ImageButton btnClose = (ImageButton)findViewById(MResource.getIdByName(this,"id","btn_close"));
        if (btnClose != null)
        {
            btnClose.setOnTouchListener(this);
            btnClose.setOnClickListener(new OnSdkMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    finish();
                }
            });
        }

        ImageButton btnChangePhone = (ImageButton)findViewById(MResource.getIdByName(this,"id","btn_change_phone"));
        if (btnChangePhone != null)
        {
            btnChangePhone.setOnTouchListener(this);
            btnChangePhone.setOnClickListener(new OnSdkMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    String verify_code = editVerifyCode.getText().toString();
                    // Only exactly six ASCII digits pass; "12345" or "12a456" show the format
                    // toast and send no request.
                    if (verify_code.matches("[0-9]{6}") == false) {
                        Toast.makeText(j03changephone.this, "验证码格式不正确", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The code is saved on userData before checkPhone, because checkPhone passes
                    // only a listener to the request.
                    userData.setVerify_code(verify_code);

                    //先验证验证码是否合理
                    checkPhone();

                }
            });
        }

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
     * A Handler created in a field initializer is bound to the main thread's looper, so each
     * tick's view updates run there instead of on the Timer thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Trace from 60000: the first tick shows 60 and leaves 59000; the tick that starts at
            // 1000 shows 1 and leaves 0; the next tick shows nothing, drops to -1000 and ends the
            // countdown, so the button returns after 61 ticks, about 60 seconds.
            if ( temp_duration > 0 ) {
                // The visibility check means the button is disabled and hidden on the first tick
                // only.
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


    //开始倒计时
    private void startTimer() {
        // Cancelling any earlier countdown first keeps two timers from decrementing the same
        // temp_duration.
        stopTimer();
        temp_duration = duration;

        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        };

        // Zero delay shows the 60-second label at once; later ticks follow every 1000 ms.
        mTimer.schedule(mTask, 0, 1000);
    }
    //停止倒计时
    private void stopTimer() {
        // Both null checks let this run when no countdown exists, for example on destroy before
        // any code was requested.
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
        // The number is stored on userData before the request, since getVerifyCode receives only
        // the listener.
        userData.setPhone_no(phone_no);

        RequestCenter.getVerifyCode(new DisposeDataListener()
        {
            @Override
            public void onSuccess(Object responseObj) {
                try {
                    // A body that is not JSON or has no err_code is dropped without any message.
                    JSONObject jsonObject = new JSONObject(responseObj.toString());
                    // Any err_desc the server sends is shown, even alongside a success code.
                    if (jsonObject.has("err_desc")) {
                        Toast.makeText(j03changephone.this, jsonObject.getString("err_desc"), Toast.LENGTH_SHORT).show();
                    }
                    String err_code = jsonObject.getString("err_code");
                    // Only the send-success code starts the countdown; any other code leaves the
                    // button visible for another try.
                    if (err_code.equals(ErrcodeConfig.ERR_CODE_SEND_VERIFYCODE_SUCCESS) == false) {
                        return;
                    }
                    startTimer();
                }catch (Exception ex){ }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // A network failure only shows a toast; no countdown starts, so the button can be
                // pressed again.
                Toast.makeText(j03changephone.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

        });
    }


    /**
     * Asks the server to check the code stored in userData; err_code "0" counts as valid and
     * replaces this screen with the new-number screen.
     */
    private void checkPhone()
    {
        RequestCenter.checkPhone(
                new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseObj.toString());
                            if (jsonObject.has("err_desc")) {
                                String err_desc = jsonObject.getString("err_desc");
                                // Unlike the code request, an empty err_desc shows no toast here.
                                if (err_desc.length() > 0) {
                                    Toast.makeText(j03changephone.this, err_desc, Toast.LENGTH_SHORT).show();
                                }
                            }
                            String err_code = jsonObject.getString("err_code");

                            //失败
                            if (err_code.equals("0") == false) {
                                return;
                            }

                            Intent intent = new Intent(j03changephone.this, j04changephonenew.class);
                            startActivityForResult(intent, 0);
                            // Finishing after starting the next step means going back from it does
                            // not return to this screen.
                            finish();
                        }catch (Exception ex){ }
                    }

                    // A network failure here gives no message and leaves the user on this screen.
                    @Override
                    public void onFailure(Object reasonObj) {

                    }
                });
    }
}
