/*
 * Adapts OkHttp's asynchronous Callback to a DisposeDataListener and hands results to the listener
 * on the main thread. The constructor takes the listener from a DisposeDataHandle and binds a
 * Handler to the main Looper. onFailure posts a network-error exception through that Handler.
 * onResponse reads the body as a string on the calling thread, then posts it to handleResponse,
 * which parses it as JSON to choose between success and failure.
 */
package com.calvonia.netlibrary.okhttp.response;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calvonia.netlibrary.okhttp.exception.OkHttpException;
import com.calvonia.netlibrary.okhttp.listener.DisposeDataHandle;
import com.calvonia.netlibrary.okhttp.listener.DisposeDataListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Description:主要用来处理Ok返回的回调包装成DisposeDataListener接口统一处理
 */

public class CommonJsonCallback implements Callback {
    //自定义的错误码字段
    protected final String RESULT_CODE = "err_code";
    protected final String EMPTY_MSG = "";
    /**
     * 自定义异常类型
     **/
    protected final int NETWORK_ERROR = -1;//网络错误
    protected final int JSON_ERROR = -2;//JSON解析错误
    protected final int OTHER_ERROR = -3; //未知错误

    /**
     * 将其它线程的数据转发到UI线程
     */
    private Handler mDeliveryHandler;
    private DisposeDataListener mListener;
    private Class<?> mClass;

    public CommonJsonCallback(DisposeDataHandle handle) {
        this.mListener = handle.mListener;
        this.mClass = handle.mClass;
        // Binding to the main Looper makes every Runnable posted here, and so every listener call,
        // run on the UI thread.
        this.mDeliveryHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        mDeliveryHandler.post(new Runnable() {
            @Override
            public void run() {
                // A transport failure carries NETWORK_ERROR (-1) and the original IOException.
                mListener.onFailure(new OkHttpException(NETWORK_ERROR, e));
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // The body is read to a string before posting, so the blocking read stays on the OkHttp
        // thread and only the finished string crosses to the UI thread.
        final String result = response.body().string();
        mDeliveryHandler.post(new Runnable() {
            @Override
            public void run() {
                handleResponse(result);
            }
        });

    }

    private void handleResponse(Object responseObj) {
        // A body that is null, empty or only whitespace, e.g. "  ", is reported as NETWORK_ERROR
        // with an empty message and never reaches the parser.
        if (responseObj == null || responseObj.toString().trim().equals("")) {
            mListener.onFailure(new OkHttpException(NETWORK_ERROR, EMPTY_MSG));
            return;
        }
        try {
            Log.i("MainActivity-->>", "handleResponse:" + responseObj.toString());
            JSONObject result = new JSONObject(responseObj.toString());
            // Only a body that parses as a JSON object and contains err_code goes to onSuccess;
            // one without err_code is reported as OTHER_ERROR with the whole body.
            // onSuccess receives the raw string, so listeners parse it again.
            if (result.has(RESULT_CODE)) {
                mListener.onSuccess(responseObj);
            } else {
                mListener.onFailure(new OkHttpException(OTHER_ERROR, responseObj.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure, e.g. a body of "<html>", ends here as OTHER_ERROR, with the
            // exception message and the body joined by one space.
            mListener.onFailure(new OkHttpException(OTHER_ERROR, e.getMessage()+" "+responseObj.toString()));
        }
    }


}
