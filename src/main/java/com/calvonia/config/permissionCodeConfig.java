/*
 * Distinct request codes that tell apart the results of runtime permission requests.
 */
package com.calvonia.config;

/**
 * 动态权限申请的 requestCode
 */
public class permissionCodeConfig {
    public static final int REQUEST_PHONE_STATE = 1;
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 2;
}
