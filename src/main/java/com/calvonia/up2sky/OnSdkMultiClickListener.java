/*
 * Forwards a click to onMultiClick only if a second has passed since the last accepted click.
 */
package com.calvonia.up2sky;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连点：距本监听上次接受的点击不足 MIN_CLICK_DELAY_TIME 毫秒的点击被丢弃
 */
public abstract class OnSdkMultiClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    // 初值保证第一次点击总被接受
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long curClickTime = SystemClock.uptimeMillis();
        // E.g. after a click accepted at 5000 ms, a click at 5600 is dropped and the window stays
        // anchored at 5000.
        if (curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = curClickTime;
            onMultiClick(v);
        }
    }
}
