/*
 * Walks the user through a list of runtime permissions one at a time, and shows a title and
 * explanation for the permission being asked. initView starts the chain. Each answer in
 * onRequestPermissionsResult calls requestPremission for the next entry, with mIndex as the shared
 * cursor. When the cursor passes the last entry, the SDK permission callback gets onSuccess(true)
 * and the screen closes, whatever the answers were.
 */
package com.calvonia.up2sky;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvonia.utils.MResource;
import com.calvonia.utils.Up2SkyPermissionUtil;

public class P26ShowDetailPermission extends Up2SkyBaseActivity {

    /**
     * Index of the next PERMISSIONS entry to request. It only grows, by one per request.
     */
    int mIndex = 0;

    // region override方法
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already set the content and run initView, so these window changes
        // take effect after the first request is made.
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
        return MResource.getIdByName(this, "layout", "p26showdetailpermission");
    }

    public void initData() {
    }

    public void initView() {

        // The chain starts only if something is still denied. Once started, it asks for every list
        // entry, including ones already granted. With nothing denied, success is reported at once.
        String[] denyPermission = Up2SkyPermissionUtil.getDenyPermissions(this, Up2SkyPermissionUtil.PERMISSIONS);
        if(denyPermission != null && denyPermission.length > 0){
            requestPremission();
        } else {
            Up2SkySDK.mUp2SkyPermissionCallBack.onSuccess(true);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Grant results are never read; any answer just advances to the next entry.
        requestPremission();

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void doOnKeyDown() {
        this.finish();
    }

    public void doOnDestroy() {
    }

    // endregion

    // region 功能方法

    void requestPremission() {
        // Example with two entries: initView asks for entry 0 (mIndex becomes 1), the first answer
        // asks for entry 1 (mIndex 2), and the second answer finds 2 == size and reports success.
        if (mIndex == Up2SkyPermissionUtil.PERMISSIONS.size()) {
            Up2SkySDK.mUp2SkyPermissionCallBack.onSuccess(true);
            finish();
            return;
        }

        String[] permissions = new String[1];
        permissions[0] = Up2SkyPermissionUtil.PERMISSIONS.get(mIndex);

        refreshUI(Up2SkyPermissionUtil.PERMISSIONS.get(mIndex));
        this.requestPermissions(permissions, 0);
        // Incremented after the request is issued, because the answer arrives later and the next
        // call must see the new value.
        mIndex++;
    }

    void refreshUI(String permission) {
        String desc = "";
        String title = "";
        // Any other permission leaves both strings empty, which blanks the title and description
        // views.
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                title = "需要申请设备信息权限：";
                desc = "需要申请设备信息权限，读取Android-id、IMEI、IMSI，目的为保护账号安全。拒绝或取消授权不影响使用其他服务。";
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                title = "需要申请储存权限：";
                desc = "需要申请储存权限，目的为实现账号，图片的缓存和使用，图片保持与分享，拒绝或取消授权不影响使用其他服务。";
                break;
        }

        TextView txt_title = (TextView) findViewById(MResource.getIdByName(this, "id", "txt_p26_title"));
        txt_title.setText(title);
        TextView txt_desc = (TextView) findViewById(MResource.getIdByName(this, "id", "txt_p26_desc"));
        txt_desc.setText(desc);
    }

    // endregion
}
