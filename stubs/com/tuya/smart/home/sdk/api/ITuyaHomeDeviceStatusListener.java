// Stand-in for the Tuya smart-home SDK (served by no registry here): changes of the devices of a home.
package com.tuya.smart.home.sdk.api;

public interface ITuyaHomeDeviceStatusListener {
    void onDeviceDpUpdate(String devId, String dpStr);

    void onDeviceStatusChanged(String devId, boolean online);

    void onDeviceInfoUpdate(String devId);
}
