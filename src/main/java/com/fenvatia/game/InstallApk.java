package com.fenvatia.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;

public class InstallApk {
    private Activity mActivity;

    public InstallApk(Activity activity) {
        mActivity = activity;
    }

    // Hands the APK file to the system installer.
    public void OnInstallApk(String path) {
        Log.i("ceaponFire3D", "OnInstallApk: " + path);
        // The project has no FileProvider, so the file:// URI is let through on Android 7 and later.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mActivity.startActivity(intent);
    }
}
