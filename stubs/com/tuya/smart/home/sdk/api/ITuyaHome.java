// Stand-in for the Tuya smart-home SDK (served by no registry here): one home of the cloud.
package com.tuya.smart.home.sdk.api;

import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;

public interface ITuyaHome {
    void getHomeDetail(ITuyaHomeResultCallback callback);

    void registerHomeStatusListener(ITuyaHomeStatusListener listener);

    void unRegisterHomeStatusListener(ITuyaHomeStatusListener listener);

    void registerHomeDeviceStatusListener(ITuyaHomeDeviceStatusListener listener);

    void unRegisterHomeDeviceStatusListener(ITuyaHomeDeviceStatusListener listener);
}
