// Stand-in for the Tuya smart-home SDK (served by no registry here): a home and its devices.
package com.tuya.smart.home.sdk.bean;

import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

public class HomeBean {
    public long homeId;
    public String name;
    public String geoName;
    public double lon;
    public double lat;
    public List<String> rooms = new ArrayList<>();
    public List<DeviceBean> deviceList = new ArrayList<>();
}
