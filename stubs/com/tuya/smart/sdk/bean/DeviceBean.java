// Stand-in for the Tuya smart-home SDK (served by no registry here): a device, its product and its data-point values (dps, keyed by data-point id).
// parentId names the gateway of a sub-device.
package com.tuya.smart.sdk.bean;

import java.util.LinkedHashMap;
import java.util.Map;

public class DeviceBean {
    public String devId;
    public String name;
    public String productId;
    public String uuid;
    public String mac;
    public String iconUrl;
    public boolean isOnline;
    public String parentId;
    public Map<String, Object> dps = new LinkedHashMap<>();

    public String getDevId() {
        return devId;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean getIsOnline() {
        return isOnline;
    }
}
