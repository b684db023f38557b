// Stand-in for the Tuya smart-home SDK (served by no registry here): a scene condition on a device (entityId).
package com.tuya.smart.scene.model.condition;

import java.util.List;

public class SceneCondition {
    public String entityId;
    public String entityName;
    public String entitySubIds;
    public int entityType;
    public List expr;
    public String exprDisplay;

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public void setEntitySubIds(String entitySubIds) {
        this.entitySubIds = entitySubIds;
    }

    public void setEntityType(int entityType) {
        this.entityType = entityType;
    }

    public void setExpr(List expr) {
        this.expr = expr;
    }

    public void setExprDisplay(String exprDisplay) {
        this.exprDisplay = exprDisplay;
    }

    public String getEntityId() {
        return entityId;
    }
}
