/*
 * Pairs the listener that hears a request's result with the class its response may be converted
 * to; the class may be null.
 */
package com.calvonia.netlibrary.okhttp.listener;

/**
 * Description:回调与应答要转成的类型（可为 null）
 */
public class DisposeDataHandle {
    public DisposeDataListener mListener = null;
    public Class<?> mClass = null;

    public DisposeDataHandle(DisposeDataListener listener, Class<?> clazz) {
        this.mListener = listener;
        this.mClass = clazz;
    }
}
