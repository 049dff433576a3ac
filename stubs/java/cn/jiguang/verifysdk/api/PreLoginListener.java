/*
 * Stand-in for the one-tap login SDK (cn.jiguang.verifysdk), its PreLoginListener.
 */
package cn.jiguang.verifysdk.api;

public interface PreLoginListener {
    void onResult(int code, String content);
}
