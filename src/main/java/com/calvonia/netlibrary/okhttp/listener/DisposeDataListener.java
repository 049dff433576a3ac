package com.calvonia.netlibrary.okhttp.listener;

/**
 * Description:请求结果的统一回调，都在 UI 线程调用
 */
public interface DisposeDataListener {
    /**
     * 带 err_code 的 JSON 应答（原始字符串）
     */
    void onSuccess(Object responseObj);

    /**
     * 网络或解析失败（OkHttpException）
     */
    void onFailure(Object reasonObj);
}
