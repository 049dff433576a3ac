/*
 * Shows a pending account deletion and lets the user cancel it. The application time, the
 * scheduled deletion time (both read from the shared user data as millisecond strings) and the
 * phone number are shown. The cancel button sends the cancel request. On the success code it goes
 * to P13LoginSelect and finishes; on any other code it only shows the server's message. The return
 * button and Back also go to P13LoginSelect, so leaving the screen never drops the user onto an
 * empty task.
 */
package com.calvonia.up2sky;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calvonia.config.ErrcodeConfig;
import com.calvonia.netlibrary.okhttp.listener.DisposeDataListener;
import com.calvonia.request.RequestCenter;
import com.calvonia.utils.MResource;
import com.calvonia.utils.Up2SkyData;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class P23CancelDeleteAccount extends Up2SkyBaseActivity {
    private Up2SkyData userData;
    private TextView textApplyTime;
    private TextView textDeleteTime;
    private TextView textApplyName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int initLayout() {
        return MResource.getIdByName(this, "layout", "p23canceldeleteaccount");
    }

    @Override
    public void initData() {
        userData = Up2SkySDK.getUserData();
    }

    @Override
    public void initView() {
        textApplyTime = findViewById(MResource.getIdByName(this, "id", "text_p23_apply_time"));
        textDeleteTime = findViewById(MResource.getIdByName(this, "id", "text_p23_delete_time"));
        textApplyName = findViewById(MResource.getIdByName(this, "id", "text_p23_apply_name"));

        String applytime = userData.getApplytime();
        String deletetime = userData.getDeletetime();
        Log.e("注册", "applytime: " + applytime);
        Log.e("注册", "deletetime: " + deletetime);

        // Both times must be decimal millisecond strings. formatEpochMillis throws on anything
        // else, and nothing in initView catches it.
        textApplyTime.setText(formatEpochMillis(applytime));
        textDeleteTime.setText(formatEpochMillis(deletetime));
        textApplyName.setText(userData.getPhone_no());

        // 返回按钮
        ImageButton btnReturn = findViewById(MResource.getIdByName(this, "id", "btn_p23_return"));
        btnReturn.setOnTouchListener(this);
        btnReturn.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                doReturn();
            }
        });

        // 帮助
        ImageButton btnHelp = findViewById(MResource.getIdByName(this, "id", "btn_p23_help"));
        btnHelp.setOnTouchListener(this);
        btnHelp.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(P23CancelDeleteAccount.this, P22Help.class);
                startActivityForResult(intent, 0);
            }
        });

        //取消注销
        ImageButton btnCancel = findViewById(MResource.getIdByName(this, "id", "btn_p23_cancel"));
        btnCancel.setOnTouchListener(this);
        btnCancel.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                RequestCenter.p23canceldeleteaccount(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        try {
                            JSONObject json = new JSONObject(responseObj.toString());
                            // Only the cancel-success code leaves the screen. Other codes keep the
                            // user here with the server's err_desc, if there is one.
                            if (json.getString("err_code").equals(ErrcodeConfig.ERR_CODE_CANCEL_DELETE_SUCCESS)) {
                                Intent intent = new Intent(P23CancelDeleteAccount.this, P13LoginSelect.class);
                                startActivity(intent);
                                finish();
                            } else {
                                if (json.has("err_desc")){
                                    Toast.makeText(P23CancelDeleteAccount.this,json.getString("err_desc"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Object responseObj) {
                        // On a transport failure a network-error toast is shown and the screen
                        // stays open.
                        Toast.makeText(P23CancelDeleteAccount.this,"网络异常", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }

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
    }

    /**
     * Parses the string as milliseconds since the epoch and formats it in the device's default
     * time zone with a 24-hour clock. For example, "0" gives 1970-01-01 08:00:00 on a UTC+8
     * device. A null or non-numeric stamp makes Long.parseLong throw NumberFormatException.
     */
    private String formatEpochMillis(String stamp) {
        Date date = new Date(Long.parseLong(stamp));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }
}
