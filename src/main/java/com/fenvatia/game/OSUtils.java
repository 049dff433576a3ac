/*
 * Reports whether one system property has a non-empty value, reading it through reflection; any
 * failure counts as not set.
 */
package com.fenvatia.game;

import android.util.Log;

public class OSUtils {

    // MIUI sets ro.miui.ui.version.name; other systems leave it empty.
    public static boolean isMiui() {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            // get is static, hence the null receiver passed to invoke.
            String name = (String) clazz.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            return name != null && !name.isEmpty();
        } catch (Exception e) {
            Log.i("ceaponFire3D", "isMiui Err : e=" + e.getMessage());
            return false;
        }
    }
}
