// Stand-in for the Tuya smart-home SDK (served by no registry here): the callback of a BLE scan.
package com.tuya.smart.android.ble.api;

public interface LeScanResponse {
    void onResult(ScanDeviceBean scanDevice);
}
