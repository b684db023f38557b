/*
 * Converts a scene description sent from JavaScript into the SDK's NormalScene model.
 * toNormalScene reads the top-level map and passes each element of its conditions, actions and
 * preConditions arrays to the matching converter. toScenePreCondition in turn calls
 * toScenePreConditionExpr for its nested expr. Nested elements arrive as plain Java maps, so each
 * converter casts the element and copies keys into setters. No method catches errors: a missing
 * required key, a wrong type or a null required value throws, and the caller must reject the
 * promise.
 */
package net.elvazo.ElvaZo.tuya.automation;

import com.facebook.react.bridge.ReadableMap;
import com.tuya.smart.scene.model.NormalScene;
import com.tuya.smart.scene.model.action.SceneAction;
import com.tuya.smart.scene.model.condition.SceneCondition;
import com.tuya.smart.scene.model.edit.PreCondition;
import com.tuya.smart.scene.model.edit.PreConditionExpr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SceneHelpers {
  /**
   * Required keys are the arrays conditions, actions and preConditions, plus id, name and enabled.
   * Each resulting list keeps the order of its input array, and an empty array gives an empty
   * list.
   */
  public static NormalScene toNormalScene(ReadableMap readableMap) {
    List<SceneCondition> sceneConditions = new ArrayList<>();
    // toArrayList turns nested maps into HashMap and numbers into Double, which are the types the
    // converters below cast to.
    for (Object condition : readableMap.getArray("conditions").toArrayList()) {
      sceneConditions.add(toSceneCondition(condition));
    }

    List<SceneAction> sceneActions = new ArrayList<>();
    for (Object action : readableMap.getArray("actions").toArrayList()) {
      sceneActions.add(toSceneAction(action));
    }

    List<PreCondition> scenePreConditions = new ArrayList<>();
    for (Object preCondition : readableMap.getArray("preConditions").toArrayList()) {
      scenePreConditions.add(toScenePreCondition(preCondition));
    }

    NormalScene normalScene = new NormalScene();
    normalScene.setId(readableMap.getString("id"));
    normalScene.setName(readableMap.getString("name"));
    normalScene.setConditions(sceneConditions);
    normalScene.setActions(sceneActions);
    normalScene.setEnabled(readableMap.getBoolean("enabled"));
    normalScene.setPreConditions(scenePreConditions);

    return normalScene;
  }

  public static SceneCondition toSceneCondition(Object sceneObject) {
    Map<String, Object> sceneMap = (HashMap<String, Object>) sceneObject;

    SceneCondition sceneCondition = new SceneCondition();
    sceneCondition.setEntityId((String) sceneMap.get("entityId"));
    sceneCondition.setEntityName((String) sceneMap.get("entityName"));
    sceneCondition.setEntitySubIds((String) sceneMap.get("entitySubIds"));
    // Bridge numbers are Double, so a JS entityType of 1 arrives as 1.0 and is narrowed to 1. A
    // missing entityType throws NullPointerException here.
    sceneCondition.setEntityType(((Double) sceneMap.get("entityType")).intValue());
    List expr = (List) sceneMap.get("expr");
    // A missing expr becomes an empty list rather than null. The other string keys are simply set
    // to null when absent.
    sceneCondition.setExpr(expr == null ? new ArrayList<>() : expr);
    sceneCondition.setExprDisplay((String) sceneMap.get("exprDisplay"));

    return sceneCondition;
  }

  public static SceneAction toSceneAction(Object sceneObject) {
    Map<String, Object> sceneMap = (HashMap<String, Object>) sceneObject;

    SceneAction sceneAction = new SceneAction();
    sceneAction.setEntityId((String) sceneMap.get("entityId"));
    sceneAction.setEntityName((String) sceneMap.get("entityName"));
    // The three property maps are handed over as the nested HashMaps from the bridge conversion.
    sceneAction.setActionDisplayNew((Map<String, Object>) sceneMap.get("actionDisplayNew"));
    sceneAction.setExecutorProperty((Map<String, Object>) sceneMap.get("executorProperty"));
    sceneAction.setExtraProperty((Map<String, Object>) sceneMap.get("extraProperty"));
    sceneAction.setActionExecutor((String) sceneMap.get("actionExecutor"));
    sceneAction.setDefaultIconUrl((String) sceneMap.get("defaultIconUrl"));
    System.out.println("ACTION EXECUTOR " + sceneMap.get("actionExecutor"));

    return sceneAction;
  }

  public static PreCondition toScenePreCondition(Object sceneObject) {
    Map<String, Object> sceneMap = (HashMap<String, Object>) sceneObject;

    PreCondition scenePreCondition = new PreCondition();
    scenePreCondition.setId((String) sceneMap.get("id"));
    scenePreCondition.setCondType((String) sceneMap.get("condType"));
    // The nested expr map must be present, because toScenePreConditionExpr reads from it without a
    // null check.
    scenePreCondition.setExpr(toScenePreConditionExpr(sceneMap.get("expr")));

    return scenePreCondition;
  }

  public static PreConditionExpr toScenePreConditionExpr(Object sceneObject) {
    Map<String, Object> sceneMap = (HashMap<String, Object>) sceneObject;

    PreConditionExpr scenePreConditionExpr = new PreConditionExpr();
    // Every field is read as a String, so a number sent for any of these keys fails the cast with
    // ClassCastException.
    scenePreConditionExpr.setLoops((String) sceneMap.get("loops"));
    scenePreConditionExpr.setStart((String) sceneMap.get("start"));
    scenePreConditionExpr.setEnd((String) sceneMap.get("end"));
    scenePreConditionExpr.setTimeInterval((String) sceneMap.get("timeInterval"));
    scenePreConditionExpr.setCityId((String) sceneMap.get("cityId"));
    scenePreConditionExpr.setTimeZoneId((String) sceneMap.get("timeZoneId"));
    scenePreConditionExpr.setCityName((String) sceneMap.get("cityName"));

    return scenePreConditionExpr;
  }
}
