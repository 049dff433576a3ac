/*
 * Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), its TTAdNative: loads a rewarded video. A
 * request without a code id fails; any other is served at once. Answers come on the main thread.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public class TTAdNative {
    private static final int ERROR_CODE_EMPTY_CODE_ID = 40004;

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    TTAdNative() {
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adSlot.codeId == null || adSlot.codeId.isEmpty()) {
                listener.onError(ERROR_CODE_EMPTY_CODE_ID, "code id is empty");
                return;
            }
            TTRewardVideoAd ad = new TTRewardVideoAd();
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached(ad);
        });
    }
}
