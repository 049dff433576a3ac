/*
 * Receives whether the privacy consent or permission request was granted.
 */
package com.calvonia.utils;

/**
 * 隐私协议/权限申请结果
 */
public interface Up2SkyPermissionCallBack {
    void onSuccess(boolean granted);
}
