/*
 * Sends form-encoded POST requests through one shared client. Each call is queued asynchronously,
 * and its response goes to a CommonJsonCallback that wraps the caller's listener and target class.
 */
package com.calvonia.netlibrary.okhttp;

import com.calvonia.netlibrary.okhttp.listener.DisposeDataHandle;
import com.calvonia.netlibrary.okhttp.listener.DisposeDataListener;
import com.calvonia.netlibrary.okhttp.request.RequestParams;
import com.calvonia.netlibrary.okhttp.response.CommonJsonCallback;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Description:所有请求共用一个 OkHttpClient，异步发送，结果经 CommonJsonCallback 回到 UI 线程
 */
public class CommonOkHttpClient {
    /**
     * Shared by every request, so connections and threads are pooled across calls.
     */
    private static final OkHttpClient mOkHttpClient = new OkHttpClient();

    /**
     * 以表单（application/x-www-form-urlencoded）POST params 到 url
     */
    public static void postRequest(String url, RequestParams params, DisposeDataListener listener, Class<?> clazz) {
        FormBody.Builder builder = new FormBody.Builder();
        // Parameters are added in the map's order, and RequestParams keeps insertion order.
        for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        // Returns at once; the listener hears the outcome later.
        mOkHttpClient.newCall(request).enqueue(new CommonJsonCallback(new DisposeDataHandle(listener, clazz)));
    }
}
