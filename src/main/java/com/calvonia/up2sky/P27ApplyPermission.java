/*
 * Asks once for the phone-state permission while a fixed explanation is on screen, then calls
 * Up2SkySDK.tryJiguangLogin and closes. It reuses the permission-detail layout and its text view
 * ids, filling only their texts.
 */
package com.calvonia.up2sky;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvonia.utils.MResource;

public class P27ApplyPermission extends Up2SkyBaseActivity {
    int mIndex = 0;

    // region override方法
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied after super.onCreate, which has already issued the permission request from
        // initView.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = this.getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.getWindow().setAttributes(lp);
        }
    }

    public int initLayout() {
        // Same layout as P26ShowDetailPermission; refreshUI needs its txt_p26_title and
        // txt_p26_desc views.
        return MResource.getIdByName(this, "layout", "p26showdetailpermission");
    }

    public void initData() {
    }

    public void initView() {

        // The text is set first so the explanation is visible behind the system permission dialog.
        refreshUI();

        this.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_ASK_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers with any other request code are ignored, and the screen stays open.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // The login attempt and finish happen whether the permission was granted or
                // refused, or the request was interrupted and both arrays are empty.
                if (permissions.length == 0 || permissions[0].equals(Manifest.permission.READ_PHONE_STATE)) {
                    Up2SkySDK.tryJiguangLogin();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    public void doOnKeyDown() {
        this.finish();
    }

    public void doOnDestroy() {
    }

    // endregion

    // region 功能方法

    void refreshUI() {
        TextView txt_title = (TextView) findViewById(MResource.getIdByName(this, "id", "txt_p26_title"));
        txt_title.setText("需要申请设备信息权限");
        TextView txt_desc = (TextView) findViewById(MResource.getIdByName(this, "id", "txt_p26_desc"));
        txt_desc.setText("极光一键登录需要申请设备信息权限，读取Android-id、IMEI、IMSI，目的为保护账号安全。拒绝或取消授权不影响使用其他服务。");
    }

    /**
     * Sent in initView and matched in onRequestPermissionsResult; the two uses must agree.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 100;

    // endregion
}
