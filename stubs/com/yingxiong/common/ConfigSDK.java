// Replacement for the tracking SDK's ConfigSDK: holds the device id that RecordSDK.init sets up.
package com.yingxiong.common;

public class ConfigSDK {
    private static final ConfigSDK INSTANCE = new ConfigSDK();
    private String deviceId;

    public static ConfigSDK instance() {
        return INSTANCE;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
