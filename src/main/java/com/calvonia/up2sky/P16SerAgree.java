/*
 * Shows one of two fixed agreement texts. initData takes the shared user data from Up2SkySDK, and
 * initView reads its IsPriAgree flag to pick the title and body. Both the return button and the
 * back key lead back to P04CheckByPhone.
 */
package com.calvonia.up2sky;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvonia.utils.MResource;
import com.calvonia.utils.Up2SkyData;

/**
 * Agreement page of P04CheckByPhone's two links. The link sets userData's IsPriAgree flag before
 * opening it: true shows the privacy agreement, false the service agreement. P04 closes itself
 * when it opens this page, so return starts it again.
 */
public class P16SerAgree extends Up2SkyBaseActivity {
    private Up2SkyData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int initLayout() {
        return MResource.getIdByName(this, "layout", "p16seragree");
    }

    @Override
    public void initData() {
        // initView calls getIsPriAgree on this field, so initData must run before initView or that
        // call hits null.
        userData = Up2SkySDK.getUserData();
    }

    @Override
    public void initView() {
        TextView txtTitle = findViewById(MResource.getIdByName(this, "id", "txt_p16_title"));
        TextView txtContent = findViewById(MResource.getIdByName(this, "id", "txt_p16_content"));
        // The flag is read once, when the view is built; changing it later does not change the
        // shown text.
        if (userData.getIsPriAgree()) {
            txtTitle.setText(R.string.agreement_privacy_title);
            txtContent.setText(R.string.agreement_privacy_text);
        } else {
            txtTitle.setText(R.string.agreement_user_title);
            txtContent.setText(R.string.agreement_user_text);
        }

        ImageButton btnReturn = findViewById(MResource.getIdByName(this, "id", "btn_p16_return"));
        btnReturn.setOnTouchListener(this);
        btnReturn.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                doReturn();
            }
        });
    }

    private void doReturn() {
        // A new P04CheckByPhone is started because it closed itself; finish() keeps this page off
        // the back stack, so back from P04 does not return here.
        Intent intent = new Intent(this, P04CheckByPhone.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void doOnKeyDown() {
        // The back key takes the same path as the button.
        doReturn();
    }

    @Override
    public void doOnDestroy() {
    }
}
