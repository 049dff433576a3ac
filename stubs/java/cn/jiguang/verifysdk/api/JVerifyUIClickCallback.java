/*
 * Stand-in for the one-tap login SDK (cn.jiguang.verifysdk), its JVerifyUIClickCallback.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
