// Stand-in for the Tuya smart-home SDK (served by no registry here): a scene: its conditions, actions and pre-conditions.
package com.tuya.smart.scene.model;

import com.tuya.smart.scene.model.action.SceneAction;
import com.tuya.smart.scene.model.condition.SceneCondition;
import com.tuya.smart.scene.model.edit.PreCondition;
import java.util.List;

/**
 * This stub only stores conditions and pre-conditions and never tests them, unlike the Tuya cloud,
 * which runs automations when their conditions are met.
 */
public class NormalScene {
    public String id;
    public String name;
    public List<SceneCondition> conditions;
    public List<SceneAction> actions;
    public boolean enabled;
    public List<PreCondition> preConditions;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setConditions(List<SceneCondition> conditions) {
        this.conditions = conditions;
    }

    public void setActions(List<SceneAction> actions) {
        this.actions = actions;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPreConditions(List<PreCondition> preConditions) {
        this.preConditions = preConditions;
    }

    public List<SceneCondition> getConditions() {
        return conditions;
    }

    public List<SceneAction> getActions() {
        return actions;
    }
}
