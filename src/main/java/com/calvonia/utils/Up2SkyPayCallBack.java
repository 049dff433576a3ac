/*
 * Reports how a payment ended: success or error, each with a code, or cancel.
 */
package com.calvonia.utils;

/**
 * 支付回调
 */
public interface Up2SkyPayCallBack {
    void onSuccess(int code);

    void onError(int code);

    void onCancel();
}
