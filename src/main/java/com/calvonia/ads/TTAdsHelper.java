/*
 * Loads and shows rewarded video ads through TTAdSdk for the game activity held by the base
 * helper. The first load() call only starts asynchronous SDK initialization. Its success callback
 * builds the TTAdNative and calls load() again, which then sends the ad request. A loaded ad is
 * kept in mttRewardVideoAd with its interaction and download listeners attached, and showAds()
 * plays it once and clears the reference. Outcomes go back to the base class through onAdsCached,
 * onAdsReward, onAdsSkipped, onFailed and play.
 */
package com.calvonia.ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.calvonia.up2sky.Up2SkySDK;

class TTAdsHelper extends AdsHelper {
    public void init(int platType, Activity gameActivity, AdsPlatData platdata) {
        super.init(platType, gameActivity, platdata);
    }

    /**
     * Reads mttRewardVideoAd directly, so it needs a prior onRewardVideoAdLoad. After showing, the
     * field is nulled, so each loaded ad plays at most once and another load() must finish before
     * the next call.
     */
    public void showAds() {
        mttRewardVideoAd.showRewardVideoAd(cpGame);
        mttRewardVideoAd = null;
    }

    /**
     * Stays null until SDK init succeeds; load() treats null here as "not ready" and sends no
     * request.
     */
    private TTAdNative mTTAdNative = null;
    private boolean mHasShowDownloadActive = false;
    /**
     * Holds the most recently loaded ad; each onRewardVideoAdLoad replaces it and showAds() clears
     * it.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    private boolean mIsShowChuanShanJiaAd = false;
    /**
     * Set when TTAdSdk.init is called, not when it succeeds. After a failed init, later load()
     * calls neither retry init nor request ads.
     */
    private boolean isInit = false;

    void load() {
        if (!isInit) {
            TTAdConfig config = new TTAdConfig.Builder()
                    .appId(mPlatData.mAppID) //APP ID ( 必填 )
                    .useTextureView(false) // 使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景,可以使用TextureView
                    .appName(AdsManager.getAppName(cpGame)) //APP的名称,可不传入,穿山甲后台将以此来进行标记
                    .allowShowNotify(true) //是否允许sdk展示通知栏提示,默认允许
                    .debug(false)  // 上线前必须关闭该选项，测试时可以开启不然看不到错误提示日志。
                    .directDownloadNetworkType(4, 3, 5) //允许直接下载的网络状态集合(4G、3G、5G),默认不设置,所有状态下都会询问
                    .supportMultiProcess(false)  //是否支持多进程，默认为false /true多进程 需要初始化多次sdk /false 单进程 避免重复初始化
                    .build();

            // The callback may run after load() has returned. isInit is set right after this call
            // either way, so a second load() while init is pending falls through to the
            // mTTAdNative check and returns.
            TTAdSdk.init(cpGame, config, new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    Log.i("TTAdSdk", "TTAdSdk init success");
                    // mTTAdNative is assigned only here, in success(); until then the request path
                    // below returns without a request.
                    TTAdManager ttAdManager = TTAdSdk.getAdManager();
                    // 如果传入的activity能在请求广告时用来判断是否弹出权限请求页面。
                    // 请在ttAdManager.createAdNative前调用，否则可能会影响首次广告投放的eCPM。
                    ttAdManager.requestPermissionIfNecessary(cpGame.getApplicationContext());
                    //创建TTAdNative对象,createAdNative(Context context) banner广告context需要传入Activity对象
                    mTTAdNative = ttAdManager.createAdNative(cpGame.getApplicationContext());

                    // Re-entering load() now passes both guards (isInit true, mTTAdNative set) and
                    // sends the first ad request, so the caller's original load still takes
                    // effect.
                    load();
                }

                @Override
                public void fail(int code, String message) {
                    Log.i("TTAdSdk", "TTAdSdk init fail");
                    // The integer SDK code is reported as a string, e.g. code 40000 becomes
                    // "40000".
                    onFailed(String.valueOf(code), message);
                }
            });

            isInit = true;

            return;
        }
        // Reached while init is pending or after it failed; no request is made and no failure is
        // reported.
        if (mTTAdNative == null) {
            return;
        }

        //创建激励视频广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mPlatData.mAdsCode) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量为1到3条
                //vertical screen video Resolution 1080*1920 On behalf of 9:16, cover is 1280*720 on behalf of 16:9
                .setImageAcceptedSize(720, 1280)  //这个参数设置即可，不影响激励广告的size
                .setExpressViewAcceptedSize(720, 1280)
                .setUserID(Up2SkySDK.getUserData().getOldUserId())//user id required when rewarding server callback
                .setMediaExtra("") //上传游戏的自定标签
                .setOrientation(1) //可设置横竖屏
                .build();
        // load ad
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // mIsShowChuanShanJiaAd is never set in this class, so a load error here is
                // logged and reported through onFailed, with no toast.
                if (!mIsShowChuanShanJiaAd) {
                    Log.i("TTAdSdk", message);
                    onFailed(String.valueOf(code), message);
                    return;
                }
                Toast.makeText(cpGame, message, Toast.LENGTH_SHORT).show();
                mIsPlayAd = false;
                onFailed(String.valueOf(code),message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // load callback
                mttRewardVideoAd = ad;
                // Listeners are attached as soon as the ad loads, before showAds() can play it, so
                // every playback event of this ad reaches the handlers below.
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.i("TTAdSdk", "onVideoComplete");
                    }

                    @Override
                    public void onVideoError() {
                        // The callback supplies no code, so a fixed "0" is reported.
                        onFailed("0","TT:onVideoError");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
                        Log.i("TTAdSdk", "onRewardVerify");
                        // The reward is granted only when the SDK verifies it, but the base play
                        // call below runs in either case.
                        if (rewardVerify) {
                            onAdsReward();
                        }
                        // 以空参数调用基类的 play
                        TTAdsHelper.super.play("");
                    }

                    @Override
                    public void onSkippedVideo() {
                        onAdsSkipped();
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                    }
                });
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        // Flips the flag once per download run; onIdle resets it for the next run.
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {

                    }
                });
            }

            @Override
            public void onRewardVideoCached() {
                // Both cached overloads report to onAdsCached, so the base class hears of a cached
                // video from whichever variant the SDK calls.
                onAdsCached();
                Log.i("TTAdSdk", "onRewardVideoCached");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                onAdsCached();
                Log.i("TTAdSdk", "onRewardVideoCached");
            }
        });
    }

}
