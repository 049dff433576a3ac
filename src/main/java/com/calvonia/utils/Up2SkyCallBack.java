package com.calvonia.utils;

/**
 * 登录回调：code 为服务器返回的 err_code 或 SDK 的错误码（404 网络异常，2000 数据错误，2001 缺少 uid/token）
 */
public interface Up2SkyCallBack {
    void onSuccess(Up2SkyUser user, int code);

    void onError(int code);

    void onCancel();
}
