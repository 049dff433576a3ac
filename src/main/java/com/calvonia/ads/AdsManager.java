package com.calvonia.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.calvonia.config.ErrcodeConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one helper per platform given to Init. Play shows the first cached ad; only one ad plays
 * at a time.
 */
public class AdsManager {
    /** Keys of the map given to Init. */
    public static final int ADS_PLAT_TT = 1;
    public static final int ADS_PLAT_TOPON = 2;

    private Activity mActivity;
    private ArrayList<AdsHelper> mAdsHelpers = new ArrayList<>();

    /**
     * Builds the helper of each known key (other keys are skipped) and starts loading their ads.
     */
    public void Init(Activity activity, HashMap<Integer, AdsPlatData> map, AdsCallBack callBack) {
        mActivity = activity;
        mAdsHelpers = new ArrayList<>();
        for (Map.Entry<Integer, AdsPlatData> entry : map.entrySet()) {
            AdsHelper helper;
            if (entry.getKey() == ADS_PLAT_TT) {
                helper = new TTAdsHelper();
            } else if (entry.getKey() == ADS_PLAT_TOPON) {
                helper = new TopOnAdsHelper();
            } else {
                Log.i("AdsManager", "unknown ads platform: " + entry.getKey());
                continue;
            }
            helper.mAdsCallBack = callBack;
            helper.init(entry.getKey(), activity, entry.getValue());
            mAdsHelpers.add(helper);
        }
        CacheAds();
    }

    /**
     * Loads an ad on every helper that has none cached and none playing.
     */
    public void CacheAds() {
        for (AdsHelper helper : mAdsHelpers) {
            if (!helper.mIsCached && !helper.mIsPlayAd) {
                helper.load();
            }
        }
    }

    /**
     * Refused with a toast while an ad plays. Otherwise the first helper with a cached ad shows
     * it; with none cached, ads are loaded as CacheAds does (the game hears onAdsCached and
     * plays again).
     */
    public void Play(String scene) {
        for (AdsHelper helper : mAdsHelpers) {
            if (helper.mIsPlayAd) {
                Toast.makeText(mActivity, ErrcodeConfig.ERR_DESC_CANT_PLAY_AD, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Log.i("AdsManager", "Play: " + scene);
        for (AdsHelper helper : mAdsHelpers) {
            if (helper.mIsCached) {
                helper.play(scene);
                return;
            }
        }
        CacheAds();
    }

    /**
     * The ad SDKs follow the activity themselves; pause and resume have nothing to pass on.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Drops the helpers and the activity, so a later Play does nothing until Init runs again.
     */
    public void onDestroy() {
        mAdsHelpers = new ArrayList<>();
        mActivity = null;
    }

    public static String getAppName(Activity activity) {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }
}
