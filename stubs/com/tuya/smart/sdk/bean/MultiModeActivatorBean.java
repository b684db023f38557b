// Stand-in for the Tuya smart-home SDK (served by no registry here): what pairing a device over BLE and Wi-Fi needs.
package com.tuya.smart.sdk.bean;

public class MultiModeActivatorBean {
    public long homeId;
    public int deviceType;
    public String uuid;
    public String address;
    public String mac;
    public String ssid;
    public String pwd;
    public String token;
    public long timeout;
}
