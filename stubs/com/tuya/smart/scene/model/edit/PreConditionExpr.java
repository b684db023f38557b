// Stand-in for the Tuya smart-home SDK (served by no registry here): the time and place of a pre-condition.
package com.tuya.smart.scene.model.edit;

public class PreConditionExpr {
    public String loops;
    public String start;
    public String end;
    public String timeInterval;
    public String cityId;
    public String timeZoneId;
    public String cityName;

    public void setLoops(String loops) {
        this.loops = loops;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setTimeInterval(String timeInterval) {
        this.timeInterval = timeInterval;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
