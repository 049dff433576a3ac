/*
 * Shows the consent text for the agreement and privacy terms and requested permissions. Two
 * tappable spans in the text open P25ShowPermissions. The agree and disagree buttons report the
 * user's choice through Up2SkySDK.mUp2SkyPermissionCallBack. Only agreeing records the choice
 * through Up2SkySharedInfoService before the screen closes.
 */
package com.calvonia.up2sky;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.calvonia.utils.MResource;
import com.calvonia.utils.Up2SkySharedInfoService;

public class P24ApplyForPermission extends Up2SkyBaseActivity {
    private Up2SkySharedInfoService shareInfoService;

    @Override
    public int initLayout() {
        return MResource.getIdByName(this, "layout", "p24applyforpermission");
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        shareInfoService = Up2SkySharedInfoService.getInstance(this);
        TextView desc_txt = findViewById(MResource.getIdByName(this, "id", "txt_24_desc"));
        String desc = "欢迎下载本游戏，我们非常重视个人信息和隐私保护。请在使用我们的服务前，仔细阅读并同意《用户协议》和《隐私政策》。\n为了提供完整的游戏体验，我们会向您申请必要的权限和信息。\n您可选择同意或拒绝权限申请，如果拒绝，您将无法享受更好的游戏体验，申请获取的权用、信息及目的包括：\n存储权限：目的为实现账号、图片的缓存和使用，图片保存与分享\n电话权限：目的为验证用户身份、实现手机号码登录功能\n设备信息：读取Android-id、硬件序列号、IMEI、手机号、OAID、MAC地址信息目的为保护账号安全";
        SpannableStringBuilder style = new SpannableStringBuilder(desc);

        ClickableSpan permissionSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ShowPermissions(1);
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ShowPermissions(2);
            }
        };
        // The offsets are UTF-16 positions in desc. 42 to 48 covers the first bracketed title,
        // 《用户协议》, and 49 to 55 covers 《隐私政策》. Any edit to the text before them needs the numbers
        // recounted.
        style.setSpan(permissionSpan, 42, 48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(privacySpan, 49, 55, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the spans
        // render but do not respond.
        desc_txt.setMovementMethod(LinkMovementMethod.getInstance());
        desc_txt.setText(style);

        TextView agreen_txt = findViewById(MResource.getIdByName(this, "id", "btn_p24_ty"));
        agreen_txt.setOnTouchListener(this);
        agreen_txt.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Up2SkySDK.mUp2SkyPermissionCallBack.onSuccess(true);
                // The protocol click is recorded only on agreement, after the callback has been
                // told true.
                shareInfoService.SetClickProtocol();
                finish();
            }
        });

        TextView disagree_txt = findViewById(MResource.getIdByName(this, "id", "btn_p24_bty"));
        disagree_txt.setOnTouchListener(this);
        disagree_txt.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Disagreement reports false and records nothing, so consent is not stored.
                Up2SkySDK.mUp2SkyPermissionCallBack.onSuccess(false);
                finish();
            }
        });
    }

    /**
     * Passes 1 or 2 as the "param" extra to select which content P25ShowPermissions shows. This
     * screen then finishes, so neither permission callback fires on this path.
     */
    void ShowPermissions(int index) {
        Intent intent = new Intent(this, P25ShowPermissions.class);
        intent.putExtra("param", index);
        startActivity(intent);
        finish();
    }

    @Override
    public void doOnKeyDown() {
    }

    @Override
    public void doOnDestroy() {
    }
}
