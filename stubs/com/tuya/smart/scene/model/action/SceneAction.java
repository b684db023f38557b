// Stand-in for the Tuya smart-home SDK (served by no registry here): a scene action, such as the data points (executorProperty) to set on a device (entityId).
package com.tuya.smart.scene.model.action;

import java.util.Map;

public class SceneAction {
    public String entityId;
    public String entityName;
    public Map<String, Object> actionDisplayNew;
    public Map<String, Object> executorProperty;
    public Map<String, Object> extraProperty;
    public String actionExecutor;
    public String defaultIconUrl;

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public void setActionDisplayNew(Map<String, Object> actionDisplayNew) {
        this.actionDisplayNew = actionDisplayNew;
    }

    public void setExecutorProperty(Map<String, Object> executorProperty) {
        this.executorProperty = executorProperty;
    }

    public void setExtraProperty(Map<String, Object> extraProperty) {
        this.extraProperty = extraProperty;
    }

    public void setActionExecutor(String actionExecutor) {
        this.actionExecutor = actionExecutor;
    }

    public void setDefaultIconUrl(String defaultIconUrl) {
        this.defaultIconUrl = defaultIconUrl;
    }

    public String getEntityId() {
        return entityId;
    }
}
