/*
 * Help screen that shows a contact number from the shared user data and one of two messages. The
 * message is chosen by the isPayHelp flag, which callers set before opening the screen. Both
 * buttons and Back only close it. On destroy the flag is reset, so the next opening shows the
 * login variant unless the flag is set again.
 */
package com.calvonia.up2sky;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvonia.utils.MResource;
import com.calvonia.utils.Up2SkyData;

public class P22Help extends Up2SkyBaseActivity {
    TextView txtQQNo;
    TextView txtMsg;
    private Up2SkyData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public int initLayout() {
        return MResource.getIdByName(this, "layout", "p22help");
    }

    @Override
    public void initData() {
        userData = Up2SkySDK.getUserData();
    }

    @Override
    public void initView() {
        txtQQNo = findViewById(MResource.getIdByName(this, "id", "txt_p22_qqNo"));
        txtMsg = findViewById(MResource.getIdByName(this, "id", "text_p22_resultmsg"));
        Log.e("P22Help", "initview");
        initButtonClickListener();

        String qq = userData.getQQ();
        // The number is shown only when non-empty; otherwise the layout's own text for that view
        // stays in place.
        if (!qq.isEmpty() && qq.length() > 0) {
            txtQQNo.setText(qq);
        }
        // With isPayHelp true the message refers to payment problems; otherwise it refers to login
        // problems.
        if (userData.getIsPayHelp()) {
            txtMsg.setText("如果遇到充值问题");
        } else {
            txtMsg.setText("如果遇到登录问题");
        }
    }

    private void initButtonClickListener() {
        ImageButton btnReturn = findViewById(MResource.getIdByName(this, "id", "btn_p22_return"));
        btnReturn.setOnTouchListener(this);
        btnReturn.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                finish();
            }
        });
        ImageButton btnOk = findViewById(MResource.getIdByName(this, "id", "btn_p22_ok"));
        btnOk.setOnTouchListener(this);
        btnOk.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void doOnKeyDown() {
        finish();
    }

    @Override
    public void doOnDestroy() {
        // Resetting the flag here makes the payment message apply to one opening only.
        userData.setIsPayHelp(false);
    }
}
