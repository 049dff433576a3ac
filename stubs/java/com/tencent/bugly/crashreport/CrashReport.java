/*
 * Stand-in for the crash-reporting SDK's com.tencent.bugly.crashreport.CrashReport (not served by
 * the registries here). Only the member the game calls: it logs the init it would do.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i("CrashReport", "initCrashReport: appId=" + appId + ", debug=" + isDebug + ", package=" + context.getPackageName());
    }
}
