/*
 * Loads and shows rewarded video ads through the TopOn SDK for the game activity held by the base
 * helper. load() initializes the SDK once, then builds a fresh ATRewardVideoAd for the configured
 * unit, attaches a listener and starts loading. The listener reports cached, failed and rewarded
 * events to the base class and reloads after each close. showAds() plays only a ready ad and
 * otherwise starts a load, so a call made before an ad is ready plays nothing.
 */
package com.calvonia.ads;

import android.app.Activity;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.core.api.DeviceInfoCallback;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

class TopOnAdsHelper extends AdsHelper {
    private static final String TAG = "TopOnAdsHelper";

    @Override
    public void init(int platType, Activity gameActivity, AdsPlatData platdata) {
        super.init(platType, gameActivity, platdata);
    }

    @Override
    public void showAds() {
        // With no ad object yet, this call only triggers the first load(); showAds() must be
        // called again after onAdsCached.
        if (mRewardVideoAd == null) {
            load();
            return;
        }

        if (mRewardVideoAd.isAdReady()) {
            mRewardVideoAd.show(cpGame);
        } else {
            // Reloads the existing object, keeping its listener, instead of building a new one.
            mRewardVideoAd.load();
        }
    }

    private TTAdNative mTTAdNative = null;
    private boolean mHasShowDownloadActive = false;
    private TTRewardVideoAd mttRewardVideoAd;
    private boolean mIsShow = false;
    private boolean isInit = false;

    @Override
    void load() {
        if (!isInit) {
            Log.i(TAG, "TopOn SDK version: " + ATSDK.getSDKVersionName()
                    + "\nmAppID:" + mPlatData.mAppID
                    + "\nmUnitID:" + mPlatData.mAdsCode);

            ATSDK.init(cpGame.getApplicationContext(), mPlatData.mAppID, mPlatData.mAppKey);
            ATSDK.integrationChecking(cpGame.getApplicationContext());

            ATSDK.testModeDeviceInfo(cpGame, new DeviceInfoCallback() {
                @Override
                public void deviceInfo(String info) {
                    Log.i(TAG, "deviceInfo: " + info);
                }
            });

            isInit = true;
        }

        Log.i(TAG, "load: " + mPlatData.mAdsCode);
        // Each load() replaces mRewardVideoAd, dropping any earlier ad object and its listener.
        mRewardVideoAd = new ATRewardVideoAd(cpGame, mPlatData.mAdsCode);
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.e(TAG, "onRewardedVideoAdLoaded");
                onAdsCached();
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                Log.e(TAG, "onRewardedVideoAdFailed:" + adError.getFullErrorInfo() );
                // Load and play failures both pass the SDK code through unchanged and prefix the
                // message with "TopOn:".
                onFailed(adError.getCode(), "TopOn:" + adError.getFullErrorInfo());
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo adInfo) {
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo adInfo) {
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo adInfo) {
                Log.e(TAG, "onRewardedVideoAdPlayFailed:" + adError.getFullErrorInfo());
                onFailed(adError.getCode(), "TopOn:" + adError.getFullErrorInfo());
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                Log.e(TAG, "onRewardedVideoAdClosed");
                // Reloading on close prepares the next ad, so a later showAds() can find
                // isAdReady() true.
                mRewardVideoAd.load();
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
            }

            @Override
            public void onReward(ATAdInfo entity) {
                onAdsReward();
            }
        });
        mRewardVideoAd.load();
    }
    /**
     * Set only by load(); read by showAds() and the close handler.
     */
    ATRewardVideoAd mRewardVideoAd;
}
