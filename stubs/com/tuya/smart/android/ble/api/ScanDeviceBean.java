// Stand-in for the Tuya smart-home SDK (served by no registry here): a device found by a BLE scan, not yet paired.
package com.tuya.smart.android.ble.api;

public class ScanDeviceBean {
    private final String id;
    private final String mac;
    private final String address;
    private final int deviceType;
    private final String uuid;
    private final String productId;
    private final int flag;

    public ScanDeviceBean(String id, String mac, String address, int deviceType, String uuid, String productId, int flag) {
        this.id = id;
        this.mac = mac;
        this.address = address;
        this.deviceType = deviceType;
        this.uuid = uuid;
        this.productId = productId;
        this.flag = flag;
    }

    public String getId() {
        return id;
    }

    public String getMac() {
        return mac;
    }

    public String getAddress() {
        return address;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getUuid() {
        return uuid;
    }

    public String getProductId() {
        return productId;
    }

    public int getFlag() {
        return flag;
    }
}
