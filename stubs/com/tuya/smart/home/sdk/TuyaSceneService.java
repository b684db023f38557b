// Stand-in for the Tuya scene service (served by no registry here): keeps each home's scenes in the
// in-memory cloud, runs their actions on the cloud's devices and describes the devices' data points.
package com.tuya.smart.home.sdk;

import com.tuya.smart.scene.api.IResultCallback;
import com.tuya.smart.scene.model.NormalScene;
import com.tuya.smart.scene.model.action.SceneAction;
import com.tuya.smart.scene.model.condition.ConditionItemDetail;
import com.tuya.smart.scene.model.device.ActionDeviceDataPointDetail;
import com.tuya.smart.scene.model.device.ActionDeviceDataPointList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every callback here runs on the calling thread before the method returns, unlike the Tuya SDK,
 * whose scene calls answer only after a request to its cloud.
 */
public class TuyaSceneService {
    private final TuyaCloud cloud;
    private final Map<Long, List<NormalScene>> scenes = new HashMap<>();

    TuyaSceneService(TuyaCloud cloud) {
        this.cloud = cloud;
    }

    public TuyaSceneService baseService() {
        return this;
    }

    public TuyaSceneService executeService() {
        return this;
    }

    public TuyaSceneService deviceService() {
        return this;
    }

    /** Stores the scene, under a new id when it has none, in place of one with the same id. */
    public void saveScene(long homeId, NormalScene scene, IResultCallback<NormalScene> callback) {
        if (cloud.homeBean(homeId) == null) {
            callback.onError("HOME_NOT_EXIST", "No home with id " + homeId);
            return;
        }
        if (scene.id == null || scene.id.isEmpty()) scene.setId(UUID.randomUUID().toString());
        List<NormalScene> homeScenes = scenes.computeIfAbsent(homeId, id -> new ArrayList<>());
        homeScenes.removeIf(saved -> saved.id.equals(scene.id));
        // The caller's own object is stored, and getSceneDetail later returns that same object, so
        // changing it afterwards changes the saved scene. The Tuya SDK sends the scene to its
        // cloud instead.
        homeScenes.add(scene);
        callback.onSuccess(scene);
    }

    public void getSimpleSceneAll(long homeId, IResultCallback<List<NormalScene>> callback) {
        if (cloud.homeBean(homeId) == null) {
            callback.onError("HOME_NOT_EXIST", "No home with id " + homeId);
            return;
        }
        callback.onSuccess(new ArrayList<>(scenes.getOrDefault(homeId, Collections.emptyList())));
    }

    public void getSceneDetail(long homeId, String sceneId, IResultCallback<NormalScene> callback) {
        for (NormalScene scene : scenes.getOrDefault(homeId, Collections.emptyList())) {
            if (scene.id.equals(sceneId)) {
                callback.onSuccess(scene);
                return;
            }
        }
        callback.onError("SCENE_NOT_EXIST", "No scene with id " + sceneId);
    }

    /**
     * Sets each device data-point action's ("dpIssue") data points (executorProperty) on its device.
     * Other actions, such as a push notification, have nothing to set in the cloud.
     */
    public void executeScene(NormalScene scene, com.tuya.smart.sdk.api.IResultCallback callback) {
        for (SceneAction action : scene.getActions()) {
            if (!"dpIssue".equals(action.actionExecutor)) continue;
            String error = cloud.setDps(action.getEntityId(), action.executorProperty == null ? Collections.emptyMap() : action.executorProperty);
            if (error != null) {
                callback.onError("ACTION_FAILED", error);
                return;
            }
        }
        callback.onSuccess();
    }

    public void getConditionDeviceDpAll(String devId, IResultCallback<List<ConditionItemDetail>> callback) {
        TuyaCloud.Product product = cloud.productOf(devId);
        if (product == null) {
            callback.onError("DEVICE_NOT_EXIST", "No device with id " + devId);
            return;
        }
        List<ConditionItemDetail> details = new ArrayList<>();
        product.dataPoints.forEach(dp -> details.add(new ConditionItemDetail(devId, dp.id, dp.code, dp.type)));
        callback.onSuccess(details);
    }

    public void getActionDeviceDpAll(String devId, IResultCallback<List<ActionDeviceDataPointList>> callback) {
        TuyaCloud.Product product = cloud.productOf(devId);
        if (product == null) {
            callback.onError("DEVICE_NOT_EXIST", "No device with id " + devId);
            return;
        }
        List<ActionDeviceDataPointDetail> details = new ArrayList<>();
        product.dataPoints.forEach(dp -> details.add(new ActionDeviceDataPointDetail(dp.id, dp.code, dp.type)));
        callback.onSuccess(Collections.singletonList(new ActionDeviceDataPointList(devId, details)));
    }
}
