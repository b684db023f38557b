// Stand-in for Espressif's provisioning library (served by no registry here): one scanned network.
package com.espressif.provisioning;

public class WiFiAccessPoint {
    private final String wifiName;
    private final int rssi;

    public WiFiAccessPoint(String wifiName, int rssi) {
        this.wifiName = wifiName;
        this.rssi = rssi;
    }

    public String getWifiName() {
        return wifiName;
    }

    public int getRssi() {
        return rssi;
    }
}
