/*
 * Forwards per-device changes that the home reports to JS under "TuyaHomeChangeEvent", the same
 * channel name that TuyaHomeStatusListener uses. register and dispose add and remove this exact
 * instance on the wrapped ITuyaHome. Data-point and info updates both become DEVICE_UPDATED events
 * that carry a freshly read device bean.
 */
package net.elvazo.ElvaZo.tuya.listeners;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.api.ITuyaHome;
import com.tuya.smart.home.sdk.api.ITuyaHomeDeviceStatusListener;
import com.tuya.smart.sdk.bean.DeviceBean;

import net.elvazo.ElvaZo.tuya.models.TuyaNativeEvents;
import net.elvazo.ElvaZo.tuya.util.ReactUtil;

public class TuyaHomeDeviceStatusListener extends TuyaListenerBase<ITuyaHome> implements ITuyaHomeDeviceStatusListener {

    public TuyaHomeDeviceStatusListener(
            ITuyaHome entity,
            DeviceEventManagerModule.RCTDeviceEventEmitter emitter
    ) {
        super(entity, emitter);
    }

    @Override
    public void onDeviceDpUpdate(String deviceId, String dps) {
        // The dps string is not forwarded. The bean is re-read and sent as DEVICE_UPDATED instead,
        // so JS gets the full current state rather than the changed points.
        DeviceBean device = TuyaHomeSdk.getDataInstance().getDeviceBean(deviceId);
        WritableMap event = createNativeEvent(TuyaNativeEvents.DEVICE_UPDATED);
        event.putMap("device", ReactUtil.parseToWritableMap(device));
        _emitter.emit("TuyaHomeChangeEvent", event);
    }

    @Override
    public void onDeviceStatusChanged(String deviceId, boolean onlineStatus) {
        // The payload has the same shape as the device-level status event, so JS code that handles
        // DEVICE_STATUS_CHANGED works on both channels.
        WritableMap event = createNativeEvent(TuyaNativeEvents.DEVICE_STATUS_CHANGED);
        event.putString("deviceId", deviceId);
        event.putBoolean("isOnline", onlineStatus);
        _emitter.emit("TuyaHomeChangeEvent", event);
    }

    @Override
    public void onDeviceInfoUpdate(String deviceId) {
        DeviceBean device = TuyaHomeSdk.getDataInstance().getDeviceBean(deviceId);
        WritableMap event = createNativeEvent(TuyaNativeEvents.DEVICE_UPDATED);
        event.putMap("device", ReactUtil.parseToWritableMap(device));
        _emitter.emit("TuyaHomeChangeEvent", event);
    }

    @Override
    public void register() {
        getEntity().registerHomeDeviceStatusListener(this);
    }

    @Override
    public void dispose() {
        // Passing this same instance removes exactly the listener that register added.
        getEntity().unRegisterHomeDeviceStatusListener(this);
    }
}
