// Stand-in for the Tuya smart-home SDK (served by no registry here): the data points that actions can set on one device.
package com.tuya.smart.scene.model.device;

import java.util.List;

public class ActionDeviceDataPointList {
    public String devId;
    public List<ActionDeviceDataPointDetail> dataPoints;

    public ActionDeviceDataPointList(String devId, List<ActionDeviceDataPointDetail> dataPoints) {
        this.devId = devId;
        this.dataPoints = dataPoints;
    }

    public List<ActionDeviceDataPointDetail> getDataPoints() {
        return dataPoints;
    }
}
