/*
 * Stand-in for the ad SDK (com.anythink), its DeviceInfoCallback.
 */
package com.anythink.core.api;

public interface DeviceInfoCallback {
    void deviceInfo(String info);
}
