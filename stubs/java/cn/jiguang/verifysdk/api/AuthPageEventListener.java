/*
 * Stand-in for the one-tap login SDK (cn.jiguang.verifysdk), its AuthPageEventListener. The
 * stand-in shows no auth page, so it sends no page events.
 */
package cn.jiguang.verifysdk.api;

public interface AuthPageEventListener {
    void onEvent(int cmd, String msg);
}
