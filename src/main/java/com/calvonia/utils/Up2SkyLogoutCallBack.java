/*
 * Reports how a logout ended: success or error, each with a code, or cancel.
 */
package com.calvonia.utils;

/**
 * 登出回调
 */
public interface Up2SkyLogoutCallBack {
    void onSuccess(int code);

    void onError(int code);

    void onCancel();
}
