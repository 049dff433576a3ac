/*
 * Shows one of two agreement texts, with a pair of tabs to switch between them. initView looks up
 * the tabs and the content view by resource name, keeps them in fields, and calls showAgreement
 * with the stored flag. After that, each tab click calls showAgreement with a fixed value, so the
 * flag only chooses the first tab shown. initView reads userData, so initData must have run before
 * it. The tabs and the return button all use OnSdkMultiClickListener, so repeated taps within a
 * second are ignored.
 */
package com.calvonia.up2sky;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvonia.utils.MResource;
import com.calvonia.utils.Up2SkyData;

/**
 * Agreements of the user center (opened by j01usercenter with the extra "fromusercenter"). Two
 * tabs show the service and the privacy agreement; the first shown follows userData's IsPriAgree
 * flag, which j01usercenter clears. j01usercenter stays open beneath, so return only closes this.
 */
public class P17SerAgree extends Up2SkyBaseActivity {
    private Up2SkyData userData;
    /**
     * Set in initView and used by showAgreement, so showAgreement must not run before them.
     */
    private TextView tabUser, tabPrivacy, txtContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int initLayout() {
        return MResource.getIdByName(this, "layout", "p17seragree");
    }

    @Override
    public void initData() {
        userData = Up2SkySDK.getUserData();
    }

    @Override
    public void initView() {
        tabUser = findViewById(MResource.getIdByName(this, "id", "tab_p17_user"));
        tabPrivacy = findViewById(MResource.getIdByName(this, "id", "tab_p17_privacy"));
        txtContent = findViewById(MResource.getIdByName(this, "id", "txt_p17_content"));
        // Runs after the lookups above, because showAgreement styles these fields.
        showAgreement(userData.getIsPriAgree());

        tabUser.setOnTouchListener(this);
        tabUser.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                showAgreement(false);
            }
        });

        tabPrivacy.setOnTouchListener(this);
        tabPrivacy.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                showAgreement(true);
            }
        });

        ImageButton btnReturn = findViewById(MResource.getIdByName(this, "id", "btn_p17_return"));
        btnReturn.setOnTouchListener(this);
        btnReturn.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                finish();
            }
        });
    }

    // 切换协议：选中的标签高亮，同 P02Login 的标签
    private void showAgreement(boolean isPrivacy) {
        // Both branches set all four styling values, so a switch never leaves both tabs
        // highlighted; the left tab uses left-side drawables and the right tab right-side ones.
        if (isPrivacy) {
            txtContent.setText(R.string.agreement_privacy_text);
            tabPrivacy.setBackground(getResources().getDrawable(R.drawable.v3_right_tab_select));
            tabPrivacy.setTextColor(Color.WHITE);
            tabUser.setBackground(getResources().getDrawable(R.drawable.v3_left_tab_bg));
            tabUser.setTextColor(Color.parseColor("#8b8b8b"));
        } else {
            txtContent.setText(R.string.agreement_user_text);
            tabUser.setBackground(getResources().getDrawable(R.drawable.v3_left_tab_select));
            tabUser.setTextColor(Color.WHITE);
            tabPrivacy.setBackground(getResources().getDrawable(R.drawable.v3_right_tab_bg));
            tabPrivacy.setTextColor(Color.parseColor("#8b8b8b"));
        }
    }

    @Override
    public void doOnKeyDown() {
        // Back does the same as the return button.
        finish();
    }

    @Override
    public void doOnDestroy() {
    }
}
