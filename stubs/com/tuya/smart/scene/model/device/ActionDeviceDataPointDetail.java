// Stand-in for the Tuya smart-home SDK (served by no registry here): a data point of a device that an action can set.
package com.tuya.smart.scene.model.device;

public class ActionDeviceDataPointDetail {
    public String dpId;
    public String dpName;
    public String type;

    public ActionDeviceDataPointDetail(String dpId, String dpName, String type) {
        this.dpId = dpId;
        this.dpName = dpName;
        this.type = type;
    }
}
