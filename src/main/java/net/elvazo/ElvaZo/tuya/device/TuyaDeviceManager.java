/*
 * Serves device lookups from the Tuya SDK data instance to promises and keeps at most one device
 * status listener, which emits through the React device event emitter. Register and unregister
 * share the _deviceStatusListener field: registering first disposes the current listener, and
 * unregistering acts only when the ID matches the active one.
 */
package net.elvazo.ElvaZo.tuya.device;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.List;
import java.util.Map;

import net.elvazo.ElvaZo.tuya.listeners.TuyaDeviceStatusListener;
import net.elvazo.ElvaZo.tuya.util.ReactUtil;

public class TuyaDeviceManager {
    // DO NOT RENAME THESE VALUES.
    public static final String TUYA_DEVICE_CHANGE_EVENT = "TuyaDeviceChangeEvent";

    private final ReactApplicationContext _reactContext;
    private DeviceEventManagerModule.RCTDeviceEventEmitter _emitter;
    private TuyaDeviceStatusListener _deviceStatusListener;

    public TuyaDeviceManager(ReactApplicationContext reactContext){
        _reactContext = reactContext;
    }

    public void getDevice(String deviceId, Promise promise){
        DeviceBean device = TuyaHomeSdk.getDataInstance().getDeviceBean(deviceId);
        // A missing device rejects, while getSubDevices and getDeviceInfo pass whatever the SDK
        // returns straight to ReactUtil.
        if (device == null){
            promise.reject(new Exception(String.format("Unable to find device with ID %s", deviceId)));
            return;
        }

        promise.resolve(ReactUtil.parseToWritableMap(device));
    }

    public void getSubDevices(String deviceId, Promise promise){
        List<DeviceBean> devices = TuyaHomeSdk.getDataInstance().getSubDeviceBean(deviceId);
        promise.resolve(ReactUtil.parseToWritableArray(devices));
    }

    public void getDeviceInfo(String deviceId, Promise promise){
        Map dps = TuyaHomeSdk.getDataInstance().getSchema(deviceId);
        promise.resolve(ReactUtil.parseToWritableMap(dps));
    }

    /*
    Register a device listener for device events

    Any existing listener is unregistered first, so only one device listener is active at a time
    */
    public void registerDeviceListener(String deviceId) {
        if (_deviceStatusListener != null){
            // Passing the active listener's own ID makes the match check in
            // unregisterDeviceListener succeed, so the old listener is always disposed.
            unregisterDeviceListener(_deviceStatusListener.getDeviceId());
        }

        ITuyaDevice device = TuyaHomeSdk.newDeviceInstance(deviceId);
        // If no instance is created, the method returns with no listener active, since the
        // previous one was already cleared.
        if (device == null) return;

        _deviceStatusListener = new TuyaDeviceStatusListener(deviceId, device, getEmitter());
        _deviceStatusListener.register();
    }

    /*
    Unregister a device listener for device events
    Only the listener registered for the given device ID is disposed
    */
    public void unregisterDeviceListener(String deviceId) {
        if (_deviceStatusListener == null) return;
        // A different ID leaves the active listener running; unregistering "b" while "a" is
        // registered does nothing.
        if (!_deviceStatusListener.getDeviceId().equals(deviceId)) return;

        _deviceStatusListener.dispose();
        _deviceStatusListener = null;
    }

    /**
     * Fetched on first registration and cached for every later listener.
     */
    private DeviceEventManagerModule.RCTDeviceEventEmitter getEmitter(){
        if (_emitter == null){
            _emitter = _reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        }

        return _emitter;
    }
}
