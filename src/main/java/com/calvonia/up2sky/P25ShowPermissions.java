package com.calvonia.up2sky;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvonia.utils.MResource;

/**
 * Opened from P24ApplyForPermission's links with the int extra "param": 1 shows the user
 * agreement, 2 the privacy policy. P24 closes itself when it opens this page, so return starts it
 * again and consent can still be given.
 */
public class P25ShowPermissions extends Up2SkyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int initLayout() {
        return MResource.getIdByName(this, "layout", "p25showpermissions");
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        TextView txtTitle = findViewById(MResource.getIdByName(this, "id", "txt_p25_title"));
        TextView txtContent = findViewById(MResource.getIdByName(this, "id", "txt_p25_content"));
        if (getIntent().getIntExtra("param", 1) == 2) {
            txtTitle.setText(R.string.agreement_privacy_title);
            txtContent.setText(R.string.agreement_privacy_text);
        } else {
            txtTitle.setText(R.string.agreement_user_title);
            txtContent.setText(R.string.agreement_user_text);
        }

        ImageButton btnReturn = findViewById(MResource.getIdByName(this, "id", "btn_p25_return"));
        btnReturn.setOnTouchListener(this);
        btnReturn.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                doReturn();
            }
        });
    }

    /**
     * Back and the return button both go to P24ApplyForPermission and close this screen.
     */
    private void doReturn() {
        Intent intent = new Intent(this, P24ApplyForPermission.class);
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
}
