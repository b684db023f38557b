// Stand-in for the Tuya smart-home SDK (served by no registry here): a data point of a device that a condition can test.
package com.tuya.smart.scene.model.condition;

public class ConditionItemDetail {
    public String entityId;
    public String entitySubId;
    public String entityName;
    public String type;

    public ConditionItemDetail(String entityId, String entitySubId, String entityName, String type) {
        this.entityId = entityId;
        this.entitySubId = entitySubId;
        this.entityName = entityName;
        this.type = type;
    }
}
