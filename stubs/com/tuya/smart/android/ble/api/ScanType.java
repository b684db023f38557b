// Stand-in for the Tuya smart-home SDK (served by no registry here): the kind of BLE scan.
package com.tuya.smart.android.ble.api;

public enum ScanType {
    SINGLE
}
