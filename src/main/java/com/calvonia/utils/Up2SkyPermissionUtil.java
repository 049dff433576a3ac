/*
 * Lists the runtime permissions the SDK asks for and filters out the ones already granted.
 */
package com.calvonia.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SDK 申请的权限（P26ShowDetailPermission 逐个说明并申请）
 */
public class Up2SkyPermissionUtil {

    /**
     * A fixed-size list from Arrays.asList; adding or removing entries throws.
     */
    public static final List<String> PERMISSIONS = Arrays.asList(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);

    /**
     * 返回 permissions 中尚未授予的权限，全部已授予时为空数组
     */
    public static String[] getDenyPermissions(Context context, List<String> permissions) {
        List<String> deny = new ArrayList<String>();
        for (String permission : permissions) {
            // checkSelfPermission is on Context from API 23. Each permission is checked on its
            // own, so after a partial grant only the rest are returned.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                deny.add(permission);
            }
        }
        return deny.toArray(new String[0]);
    }
}
