package com.calvonia.ads;

/**
 * One ad platform's keys, as its console gives them: app id, app key (TopOn only) and the ad
 * code (TT code id / TopOn placement id).
 */
public class AdsPlatData {
    public String mAppID = "";
    public String mAppKey = "";
    public String mAdsCode = "";

    public AdsPlatData(String appID, String appKey, String adsCode) {
        mAppID = appID;
        mAppKey = appKey;
        mAdsCode = adsCode;
    }
}
