// Stand-in for the Tuya smart-home SDK (served by no registry here): one device of the cloud.
package com.tuya.smart.sdk.api;

public interface ITuyaDevice {
    void registerDeviceListener(IDeviceListener listener);

    void unRegisterDevListener();

    /** Sets the data points of a JSON object keyed by data-point id. */
    void publishDps(String dps, IResultCallback callback);
}
