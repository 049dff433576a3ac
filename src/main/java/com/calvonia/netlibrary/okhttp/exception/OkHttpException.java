/*
 * Holds an error code and a message object describing why a request failed.
 */
package com.calvonia.netlibrary.okhttp.exception;

/**
 * Description:请求失败时交给 DisposeDataListener.onFailure
 */
public class OkHttpException extends Exception {
    private int ecode;
    private Object emsg;

    public OkHttpException(int ecode, Object emsg) {
        this.ecode = ecode;
        this.emsg = emsg;
    }
}
