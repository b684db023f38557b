/*
 * Reports devices that join or leave a home as DEVICE_ADDED and DEVICE_REMOVED events on
 * "TuyaHomeChangeEvent". The added device is looked up and sent whole, and a removal carries only
 * the id. Group and mesh callbacks are part of the interface but emit nothing.
 */
package net.elvazo.ElvaZo.tuya.listeners;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.api.ITuyaHome;
import com.tuya.smart.home.sdk.api.ITuyaHomeStatusListener;
import com.tuya.smart.sdk.bean.DeviceBean;

import net.elvazo.ElvaZo.tuya.models.TuyaNativeEvents;
import net.elvazo.ElvaZo.tuya.util.ReactUtil;

public class TuyaHomeStatusListener extends TuyaListenerBase<ITuyaHome> implements ITuyaHomeStatusListener {

    public TuyaHomeStatusListener(
            ITuyaHome entity,
            DeviceEventManagerModule.RCTDeviceEventEmitter emitter
    ) {
        super(entity, emitter);
    }

    @Override
    public void onDeviceAdded(String deviceId) {
        // The bean comes from the SDK data instance, so the event shows the device as the SDK
        // currently has it cached.
        DeviceBean device = TuyaHomeSdk.getDataInstance().getDeviceBean(deviceId);

        WritableMap nativeEvent = createNativeEvent(TuyaNativeEvents.DEVICE_ADDED);
        nativeEvent.putMap("device", ReactUtil.parseToWritableMap(device));
        this._emitter.emit("TuyaHomeChangeEvent", nativeEvent);
    }

    @Override
    public void onDeviceRemoved(String deviceId) {
        WritableMap event = createNativeEvent(TuyaNativeEvents.DEVICE_REMOVED);
        event.putString("deviceId", deviceId);
        this._emitter.emit("TuyaHomeChangeEvent", event);
    }

    /**
     * Group and mesh changes send nothing to JS, so subscribers see only device membership
     * changes.
     */
    @Override
    public void onGroupAdded(long groupId) {

    }

    @Override
    public void onGroupRemoved(long groupId) {

    }

    @Override
    public void onMeshAdded(String meshId) {

    }

    @Override
    public void register() {
        getEntity().registerHomeStatusListener(this);
    }

    @Override
    public void dispose() {
        getEntity().unRegisterHomeStatusListener(this);
    }
}
