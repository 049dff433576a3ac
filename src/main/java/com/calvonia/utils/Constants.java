/*
 * Holds path helpers; getDir gives the absolute path of the app's own pictures folder on external
 * storage.
 */
package com.calvonia.utils;

import android.content.Context;
import android.os.Environment;

public class Constants {

    public static class SDCardConstants {
        /**
         * 应用自己的图片目录（外部存储的应用专属目录，无需存储权限）
         */
        public static String getDir(Context context) {
            return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        }
    }
}
