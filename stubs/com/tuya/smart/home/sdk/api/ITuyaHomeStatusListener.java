// Stand-in for the Tuya smart-home SDK (served by no registry here): devices joining or leaving a home.
package com.tuya.smart.home.sdk.api;

public interface ITuyaHomeStatusListener {
    void onDeviceAdded(String devId);

    void onDeviceRemoved(String devId);

    void onGroupAdded(long groupId);

    void onGroupRemoved(long groupId);

    void onMeshAdded(String meshId);
}
