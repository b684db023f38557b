/*
 * Turns the SDK callbacks for one Tuya device into React Native events and sends each one under
 * the name "TuyaDeviceChangeEvent", with an "event" field that tells the kinds apart. register
 * attaches this object to the wrapped ITuyaDevice and dispose detaches it, so no callback reaches
 * JS before register is called. The data-point and info handlers re-read the device's bean from
 * the SDK data instance and serialize it, while the removal and online handlers send only the id
 * and the flag.
 */
package net.elvazo.ElvaZo.tuya.listeners;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDeviceListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.Map;

import net.elvazo.ElvaZo.tuya.models.TuyaNativeEvents;
import net.elvazo.ElvaZo.tuya.util.ReactUtil;

public class TuyaDeviceStatusListener extends TuyaListenerBase<ITuyaDevice> implements IDeviceListener {

    /**
     * This is the id given at construction and is read only through getDeviceId; each callback
     * uses the id that the SDK passes to it instead.
     */
    private final String _deviceId;

    public TuyaDeviceStatusListener(
            String deviceId,
            ITuyaDevice entity,
            DeviceEventManagerModule.RCTDeviceEventEmitter emitter
    ) {
        super(entity, emitter);
        _deviceId = deviceId;
    }


    @Override
    public void onDpUpdate(String deviceId, Map<String, Object> dpMap) {
        // The full current bean and the changed data-point map are both sent, so JS gets the whole
        // state and the delta in one event.
        DeviceBean device = TuyaHomeSdk.getDataInstance().getDeviceBean(deviceId);

        WritableMap nativeEvent = createNativeEvent(TuyaNativeEvents.DEVICE_DP_CHANGED);
        nativeEvent.putMap("device", ReactUtil.parseToWritableMap(device));
        nativeEvent.putMap("dp", ReactUtil.parseToWritableMap(dpMap));

        this._emitter.emit("TuyaDeviceChangeEvent", nativeEvent);
    }

    @Override
    public void onRemoved(String deviceId) {
        // A removal sends only the id, for example {"event":"DEVICE_REMOVED","deviceId":id}.
        WritableMap event = createNativeEvent(TuyaNativeEvents.DEVICE_REMOVED);
        event.putString("deviceId", deviceId);
        this._emitter.emit("TuyaDeviceChangeEvent", event);
    }

    @Override
    public void onStatusChanged(String deviceId, boolean isOnline) {
        WritableMap event = createNativeEvent(TuyaNativeEvents.DEVICE_STATUS_CHANGED);
        event.putString("deviceId", deviceId);
        event.putBoolean("isOnline", isOnline);
        this._emitter.emit("TuyaDeviceChangeEvent", event);
    }

    @Override
    public void onNetworkStatusChanged(String deviceId, boolean isOnline) {
        // Network changes reuse DEVICE_STATUS_CHANGED with the same payload as onStatusChanged, so
        // JS cannot tell the two sources apart.
        WritableMap event = createNativeEvent(TuyaNativeEvents.DEVICE_STATUS_CHANGED);
        event.putString("deviceId", deviceId);
        event.putBoolean("isOnline", isOnline);
        this._emitter.emit("TuyaDeviceChangeEvent", event);
    }

    @Override
    public void onDevInfoUpdate(String deviceId) {
        DeviceBean device = TuyaHomeSdk.getDataInstance().getDeviceBean(deviceId);

        WritableMap nativeEvent = createNativeEvent(TuyaNativeEvents.DEVICE_UPDATED);
        nativeEvent.putMap("device", ReactUtil.parseToWritableMap(device));

        this._emitter.emit("TuyaDeviceChangeEvent", nativeEvent);
    }

    public String getDeviceId() {
        return _deviceId;
    }

    @Override
    public void register() {
        getEntity().registerDeviceListener(this);
    }

    @Override
    public void dispose() {
        // Unlike register, this call passes no listener to the entity.
        getEntity().unRegisterDevListener();
    }
}
