/*
 * Reports how the anti-addiction check ended: success, an error code, or cancel.
 */
package com.calvonia.utils;

/**
 * 防沉迷检查回调
 */
public interface Up2SkyFCMCallBack {
    void onSuccess(int code);

    void onError(int code);

    void onCancel();
}
