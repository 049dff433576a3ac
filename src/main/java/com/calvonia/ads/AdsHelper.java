package com.calvonia.ads;

import android.app.Activity;

/**
 * Base of the platform helpers. The subclass loads and shows; the events it reports here reach
 * the manager's AdsCallBack.
 */
abstract class AdsHelper {
    Activity cpGame;
    AdsPlatData mPlatData;
    AdsCallBack mAdsCallBack;
    /** True from play() until the ad ends (reward, skip or failure). */
    boolean mIsPlayAd = false;
    /** True from onAdsCached() until the cached ad is played. */
    boolean mIsCached = false;

    public void init(int platType, Activity gameActivity, AdsPlatData platdata) {
        cpGame = gameActivity;
        mPlatData = platdata;
    }

    abstract void load();

    public abstract void showAds();

    /**
     * Shows the cached ad; with none cached it only loads the next one (TTAdsHelper calls
     * play("") when an ad ends, to load the next).
     */
    public void play(String scene) {
        if (!mIsCached) {
            load();
            return;
        }
        mIsCached = false;
        mIsPlayAd = true;
        showAds();
    }

    void onAdsCached() {
        mIsCached = true;
        mAdsCallBack.onAdsCached();
    }

    void onAdsReward() {
        mIsPlayAd = false;
        mAdsCallBack.onAdsReward();
    }

    void onAdsSkipped() {
        mIsPlayAd = false;
        mAdsCallBack.onAdsSkipped();
    }

    void onFailed(String code, String msg) {
        mIsPlayAd = false;
        mAdsCallBack.onAdsFailed(code, msg);
    }
}
