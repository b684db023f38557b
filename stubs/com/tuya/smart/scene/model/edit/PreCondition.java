// Stand-in for the Tuya smart-home SDK (served by no registry here): when a scene may run.
package com.tuya.smart.scene.model.edit;

public class PreCondition {
    public String id;
    public String condType;
    public PreConditionExpr expr;

    public void setId(String id) {
        this.id = id;
    }

    public void setCondType(String condType) {
        this.condType = condType;
    }

    public void setExpr(PreConditionExpr expr) {
        this.expr = expr;
    }
}
