/*
 * Stand-in for the ad SDK (com.anythink), its ATSDK: init keeps the app keys; there is nothing to
 * check, and the device info is read from the device. Answers come on the main thread.
 */
package com.anythink.core.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ATSDK {
    private static String appId = "";
    private static String appKey = "";

    public static String getSDKVersionName() {
        return "stand-in";
    }

    public static void init(Context context, String id, String key) {
        appId = id;
        appKey = key;
    }

    public static void integrationChecking(Context context) {
        Log.i("ATSDK", "integration checking: appId=" + appId + " appKey=" + appKey);
    }

    public static void testModeDeviceInfo(Context context, DeviceInfoCallback callback) {
        String info = Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
        new Handler(Looper.getMainLooper()).post(() -> callback.deviceInfo(info));
    }
}
