/*
 * Stand-in for the one-tap login SDK (cn.jiguang.verifysdk), its RequestCallback.
 */
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T result);
}
