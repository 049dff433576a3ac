/*
 * Stand-in for the one-tap login SDK (cn.jiguang.verifysdk), its VerifyListener.
 */
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
