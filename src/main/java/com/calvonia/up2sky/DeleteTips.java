/*
 * Shows a deletion notice screen with two exits. The cancel button and the back key both open
 * P23CancelDeleteAccount and close this screen. The continue-login button only closes the screen.
 * userData is fetched in initData, and its pay-help flag is cleared when the screen is destroyed.
 */
package com.calvonia.up2sky;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.calvonia.utils.MResource;
import com.calvonia.utils.Up2SkyData;

public class DeleteTips extends Up2SkyBaseActivity {
    private Up2SkyData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int initLayout() {
        return MResource.getIdByName(this, "layout", "deletetips");
    }

    @Override
    public void initData() {
        userData = Up2SkySDK.getUserData();

    }

    @Override
    public void initView() {
        // This logs under the DeleteConfirm tag, so its entries appear together with that screen's
        // entries.
        Log.e("DeleteConfirm", "initview");
        initButtonClickListener();
    }

    private void initButtonClickListener() {
        ImageButton btn_goto_cancel = (ImageButton) findViewById(MResource.getIdByName(this, "id", "btn_goto_cancel"));
        btn_goto_cancel.setOnTouchListener(this);
        btn_goto_cancel.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                doReturn();
            }
        });
        ImageButton btn_continue_login = (ImageButton) findViewById(MResource.getIdByName(this, "id", "btn_continue_login"));
        btn_continue_login.setOnTouchListener(this);
        btn_continue_login.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                //关闭当前页面
                finish();
            }
        });
    }

    private void doReturn(){
        Intent intent = new Intent(this, P23CancelDeleteAccount.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void doOnKeyDown() {
        doReturn();
    }

    @Override
    public void doOnDestroy() {
        // As in DeleteConfirm, leaving this screen always resets the pay-help flag.
        userData.setIsPayHelp(false);
    }
}
