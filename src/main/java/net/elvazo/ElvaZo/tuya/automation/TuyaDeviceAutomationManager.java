/*
 * Wraps the Tuya scene services behind React Native promises. Each method starts an asynchronous
 * SDK call and settles the given promise from its callback: it resolves with data converted by
 * ReactUtil, or rejects with an Exception whose message is "code: message". The reads return the
 * scenes of a home that involve one device, a single scene's detail, and the condition and action
 * data points a device offers. The writes save a scene or run one. executeAutomation chains two
 * calls, fetching the scene before executing it, and no state is kept between calls.
 */
package net.elvazo.ElvaZo.tuya.automation;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableArray;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.scene.api.IResultCallback;
import com.tuya.smart.scene.model.NormalScene;
import com.tuya.smart.scene.model.condition.ConditionItemDetail;
import com.tuya.smart.scene.model.device.ActionDeviceDataPointDetail;
import com.tuya.smart.scene.model.device.ActionDeviceDataPointList;

import java.util.ArrayList;
import java.util.List;

import net.elvazo.ElvaZo.tuya.util.ReactUtil;

public class TuyaDeviceAutomationManager {
  /**
   * Fetches every scene in the home, then keeps those where the device appears as a condition
   * entity or as an action entity. The scenes stay in the order the SDK returns them.
   */
  public void getDeviceScenes(long homeId, String deviceId, Promise promise) {
    TuyaHomeSdk.getSceneServiceInstance().baseService()
        .getSimpleSceneAll(homeId, new IResultCallback<List<NormalScene>>() {
          @Override
          public void onSuccess(List<NormalScene> result) {
            List<NormalScene> filteredScenes = new ArrayList<>();

            for (NormalScene scene : result) {
              // Check if the scene has condition that has this device
              if (scene.getConditions().stream()
                  .anyMatch(condition -> condition.getEntityId().equals(deviceId))) {
                filteredScenes.add(scene);
                // continue stops a scene that has the device in both its conditions and its
                // actions from being added twice. For example, a scene triggered by device A that
                // also switches A appears once.
                continue;
              }

              // Check if the scene has actions that include this device
              if (scene.getActions().stream().anyMatch(action -> action.getEntityId().equals(deviceId))) {
                filteredScenes.add(scene);
              }
            }

            promise.resolve(ReactUtil.parseToWritableArray(filteredScenes));
          }

          @Override
          public void onError(String errorCode, String errorMessage) {
            // For example, code "E1" with message "timeout" rejects with "E1: timeout".
            promise.reject(new Exception(String.format("%s: %s", errorCode, errorMessage)));
          }
        });
  }

  public void getAutomationSceneDetail(long homeId, String sceneId, Promise promise) {
    TuyaHomeSdk.getSceneServiceInstance().baseService()
        .getSceneDetail(homeId, sceneId, new IResultCallback<NormalScene>() {
          @Override
          public void onSuccess(NormalScene result) {
            promise.resolve(ReactUtil.parseToWritableMap(result));
          }

          @Override
          public void onError(String errorCode, String errorMessage) {
            promise.reject(new Exception(String.format("%s: %s", errorCode, errorMessage)));
          }
        });
  }

  public void saveAutomationScene(long homeId, NormalScene normalScene, Promise promise) {
    TuyaHomeSdk.getSceneServiceInstance().baseService()
        .saveScene(homeId, normalScene, new IResultCallback<NormalScene>() {
          @Override
          public void onSuccess(NormalScene result) {
            promise.resolve(ReactUtil.parseToWritableMap(result));
          }

          @Override
          public void onError(String errorCode, String errorMessage) {
            promise.reject(new Exception(String.format("%s: %s", errorCode, errorMessage)));
          }
        });
  }

  /**
   * Execution needs the full scene object, so the detail is first fetched by id and only then
   * passed to the execute service. A failure at either step rejects the same promise.
   */
  public void executeAutomation(long homeId, String sceneId, Promise promise) {
    TuyaHomeSdk.getSceneServiceInstance().baseService()
        .getSceneDetail(homeId, sceneId, new IResultCallback<NormalScene>() {
          @Override
          public void onSuccess(NormalScene result) {
            TuyaHomeSdk.getSceneServiceInstance().executeService()
                .executeScene(result, new com.tuya.smart.sdk.api.IResultCallback() {
                  @Override
                  public void onError(String errorCode, String errorMessage) {
                    promise.reject(new Exception(String.format("%s: %s", errorCode, errorMessage)));
                  }

                  @Override
                  public void onSuccess() {
                    // Success carries no payload, so the promise resolves with null.
                    promise.resolve(null);
                  }
                });
          }

          @Override
          public void onError(String errorCode, String errorMessage) {
            promise.reject(new Exception(String.format("%s: %s", errorCode, errorMessage)));
          }
        });
  }

  public void getDeviceConditions(String devId, Promise promise) {
    TuyaHomeSdk.getSceneServiceInstance().deviceService()
        .getConditionDeviceDpAll(devId, new IResultCallback<List<ConditionItemDetail>>() {
          @Override
          public void onSuccess(List<ConditionItemDetail> conditionItemDetails) {
            // Each condition detail becomes its own map, giving an array in SDK order. An empty
            // list resolves with an empty array.
            WritableArray writableArray = Arguments.createArray();
            for (ConditionItemDetail conditionItemDetail : conditionItemDetails) {
              writableArray.pushMap(ReactUtil.parseToWritableMap(conditionItemDetail));
            }
            promise.resolve(writableArray);
          }

          @Override
          public void onError(String errorCode, String errorMessage) {
            promise.reject(new Exception(String.format("%s: %s", errorCode, errorMessage)));
          }

        });
  }

  public void getDeviceActions(String devId, Promise promise) {
    TuyaHomeSdk.getSceneServiceInstance().deviceService()
        .getActionDeviceDpAll(devId, new IResultCallback<List<ActionDeviceDataPointList>>() {
          @Override
          public void onSuccess(List<ActionDeviceDataPointList> actionDeviceDataPointLists) {
            WritableArray writableArray = Arguments.createArray();
            // The SDK groups data points into lists, and these are flattened into a single array.
            // For example, lists holding 2 and 3 points give 5 maps.
            for (ActionDeviceDataPointList actionDeviceDataPointList : actionDeviceDataPointLists) {
              // A list whose data points are null is skipped, and the loop moves on to the next
              // list.
              if (actionDeviceDataPointList.getDataPoints() == null) {
                continue;
              }
              for (ActionDeviceDataPointDetail deviceDataPoint : actionDeviceDataPointList.getDataPoints()) {
                writableArray.pushMap(ReactUtil.parseToWritableMap(deviceDataPoint));
              }
            }
            promise.resolve(writableArray);
          }

          @Override
          public void onError(String errorCode, String errorMessage) {
            promise.reject(new Exception(String.format("%s: %s", errorCode, errorMessage)));
          }
        });
  }
}
