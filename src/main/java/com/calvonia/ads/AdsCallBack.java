package com.calvonia.ads;

/**
 * What the game hears of its rewarded ads, from whichever helper plays them.
 */
public interface AdsCallBack {
    void onAdsCached();

    void onAdsReward();

    void onAdsSkipped();

    void onAdsFailed(String code, String msg);
}
