/*
 * Shows the account-deletion confirmation screen, where confirming is blocked for a 15-second
 * countdown. initView looks up the views by resource name, wires the buttons and starts a Timer.
 * The Timer's task sends a message every second to mHandler, which updates the countdown text and,
 * once the time runs out, swaps btnOK for the tappable txtOK. Tapping txtOK with the agreement box
 * ticked sends the deletion request. If it succeeds, an account-state query stores the apply and
 * delete times and opens P23CancelDeleteAccount. The return paths reopen P22DeleteAccount, and
 * destroying the screen stops the timer.
 */
package com.calvonia.up2sky;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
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

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteConfirm extends Up2SkyBaseActivity {
    TextView txtMsg;
    private Up2SkyData userData;
    /**
     * Both values are in milliseconds. temp_duration is the time left; startTimer resets it from
     * duration, and each tick lowers it by 1000.
     */
    private long duration = 15000, temp_duration;
    /**
     * btnOK is shown while the countdown runs; txtOK is the tappable confirm button that replaces
     * it afterwards.
     */
    private ImageButton  btnOK;
    private CheckBox chkXY;
    private Timer mTimer;
    private TimerTask mTask;
    private TextView timeTxt;
    private ImageButton txtOK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int initLayout() {
        return MResource.getIdByName(this, "layout", "deleteconfirm");
    }

    @Override
    public void initData() {
        userData = Up2SkySDK.getUserData();
    }

    @Override
    public void initView() {

        btnOK = (ImageButton) findViewById(MResource.getIdByName(this, "id", "btn_p22_ok"));
        timeTxt = (TextView) findViewById(MResource.getIdByName(this,"id","text_confirm_time"));
        txtOK = (ImageButton) findViewById(MResource.getIdByName(this,"id","text_confirm_ok"));
        txtMsg = (TextView) findViewById(MResource.getIdByName(this,"id","text_p22_msg"));
        chkXY = (CheckBox) findViewById(MResource.getIdByName(this,"id","checkBox"));
        Log.e("DeleteConfirm", "initview");
        initButtonClickListener();
        startTimer();
    }

    private void initButtonClickListener() {
        ImageButton btn_p22_return = (ImageButton) findViewById(MResource.getIdByName(this, "id", "btn_p22_return"));
        btn_p22_return.setOnTouchListener(this);
        btn_p22_return.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                doReturn();
            }
        });
        txtOK.setOnTouchListener(this);
        txtOK.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // The deletion request goes out only when the agreement checkbox is ticked;
                // otherwise a toast asks the user to read and agree first.
                if (!chkXY.isChecked()){
                    Toast.makeText(DeleteConfirm.this,"请先阅读并同意《示例账号注销须知》",Toast.LENGTH_SHORT).show();
                    return;
                }
                RequestCenter.p22deleteaccount(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        JSONObject result;
                        try {
                            result = new JSONObject(responseObj.toString());
                            String err_code = result.getString("err_code");
                            if (err_code.equals(ErrcodeConfig.ERR_CODE_DELETE_SUCCESS)) {
                                // After a successful deletion, the state query runs with the phone
                                // number already in userData, so the screen can move on to
                                // P23CancelDeleteAccount.
                                RequestAccountState(userData.getPhone_no());
                            }else {
                                if (result.has("err_desc")) {
                                    Toast.makeText(DeleteConfirm.this,result.getString("err_desc"),Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            // A JSON error is only printed; the user sees no message and the
                            // screen stays as it is.
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(Object reasonObj) {
                        // reasonObj is not inspected, so every failure shows the same
                        // network-error toast.
                        Toast.makeText(DeleteConfirm.this, "网络异常", Toast.LENGTH_SHORT).show();

                    }
                });

            }
        });
    }

    @Override
    public void doOnKeyDown() {
        doReturn();
    }

    private void doReturn(){
        Intent intent = new Intent(this, P22DeleteAccount.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void doOnDestroy() {
        // The pay-help flag is cleared and the countdown stopped whenever this screen is destroyed.
        userData.setIsPayHelp(false);
        stopTimer();
    }

    private void startTimer(){
        // Resetting from duration gives each start the full 15000 ms.
        temp_duration = duration;
        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's own thread, so it only sends message 1 and
                // leaves every view change to mHandler.
                mHandler.sendEmptyMessage(1);
            }
        };
        // The first tick fires at once and then every 1000 ms.
        mTimer.schedule(mTask,0,1000);

    }

    /**
     * Both references are nulled after cancelling, so a second call, e.g. at the end of the
     * countdown and then again from doOnDestroy, does nothing.
     */
    private void stopTimer(){
        if(mTask!=null){
            mTask.cancel();
            mTask = null;
        }
        if(mTimer!=null){
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Queries the deletion state. err_code "0" with an ext_info longer than one character counts
     * as an answer with dates: its createtime and deletetime are stored in userData before
     * P23CancelDeleteAccount opens and this screen closes.
     */
    private void RequestAccountState(String phone){
        userData.setPhone_no(phone);
        RequestCenter.getAccountState(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject result;
                try {
                    result = new JSONObject(responseObj.toString());
                    String err_code = result.getString("err_code");
                    if (err_code.equals("0")) {
                        String deleteInfo = result.getString("ext_info");

                        // An ext_info of "" or one character, e.g. "0", ends the handling here,
                        // and this screen stays open.
                        if (deleteInfo.isEmpty() || deleteInfo.length() <= 1) {
                            return;
                        }

                            JSONObject ext_info = new JSONObject(deleteInfo);
                            String createtime = ext_info.getString("createtime");
                            String deletetime = ext_info.getString("deletetime");

                            userData.setApplytime(createtime);
                            userData.setDeletetime(deletetime);
                            Intent intent = new Intent(DeleteConfirm.this,P23CancelDeleteAccount.class);
                            startActivity(intent);
                            finish();

                    }else {
                        if (result.has("err_desc")) {
                            Toast.makeText(DeleteConfirm.this,result.getString("err_desc"),Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception e) {

                }

            }
            @Override
            public void onFailure(Object reasonObj) {

            }
        });
    }



    /**
     * The no-argument Handler constructor binds this to the Looper of the thread that builds the
     * activity, and each tick is handled there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if (temp_duration > 0) {
                // On the first tick, txtOK is hidden and disabled and btnOK is shown; later ticks
                // skip this because txtOK is already gone.
                if (txtOK.getVisibility() == View.VISIBLE) {
                    txtOK.setEnabled(false);
                    txtOK.setVisibility(View.GONE);
                    btnOK.setVisibility(View.VISIBLE);
                }
                timeTxt.setTextColor(Color.BLACK);
                // Only whole seconds are shown, e.g. 15000 ms displays a red "15".
                timeTxt.setText(Html.fromHtml("请确认上述信息(<font color=\"red\">"
                        + temp_duration / 1000 + "</font>秒)"));
            }


            temp_duration -= 1000;

            // From 15000, ticks show 15 down to 1. The sixteenth tick, 15 s after the start, finds
            // 0 and skips the text update. It then drops the value to -1000, stops the timer and
            // reveals txtOK with the confirm label.
            if (temp_duration < 0) {
                stopTimer();
                timeTxt.setText("确认");
                txtOK.setEnabled(true);
                timeTxt.setTextColor(Color.WHITE);
                txtOK.setVisibility(View.VISIBLE);
                btnOK.setVisibility(View.GONE);
            }
        }
    };
}
