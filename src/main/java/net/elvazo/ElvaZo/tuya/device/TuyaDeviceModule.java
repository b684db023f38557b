/*
 * Exposes TuyaDeviceManager to JavaScript as TuyaDeviceModule. Each bridged method delegates to
 * one manager created with the module and turns any thrown exception into a rejection. Lookup
 * methods let the manager settle the promise, while listener methods resolve null once the manager
 * returns.
 */
package net.elvazo.ElvaZo.tuya.device;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

public class TuyaDeviceModule extends ReactContextBaseJavaModule {
    private final TuyaDeviceManager _deviceManager;

    public TuyaDeviceModule(ReactApplicationContext reactContext) {
        super(reactContext);
        _deviceManager = new TuyaDeviceManager(reactContext);
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<String, Object>();
        // Exports the event name under its own value so JavaScript can subscribe to
        // TuyaDeviceChangeEvent without hard-coding the string.
        constants.put(TuyaDeviceManager.TUYA_DEVICE_CHANGE_EVENT, TuyaDeviceManager.TUYA_DEVICE_CHANGE_EVENT);
        return constants;
    }

    @Override
    public String getName() {
        return "TuyaDeviceModule";
    }

    /*
     GENERAL METHODS
     */

    @ReactMethod
    public void getDevice(String deviceId, Promise promise) {
        try {
            // The manager settles the promise itself; the catch only covers exceptions thrown
            // before it does.
            _deviceManager.getDevice(deviceId, promise);
        } catch (Exception ex) {
            promise.reject(ex);
        }
    }

    @ReactMethod
    public void getSubDevices(String deviceId, Promise promise) {
        try {
            _deviceManager.getSubDevices(deviceId, promise);
        } catch (Exception ex) {
            promise.reject(ex);
        }
    }

    @ReactMethod
    public void getDeviceInfo(String deviceId, Promise promise) {
        try {
            _deviceManager.getDeviceInfo(deviceId, promise);
        } catch (Exception ex) {
            promise.reject(ex);
        }
    }

    /*
     DEVICE LISTENER ACTIONS
     */

    @ReactMethod
    public void registerDeviceListener(String deviceId, Promise promise) {
        try {
            _deviceManager.registerDeviceListener(deviceId);
            // Resolves null even when the manager returned without registering, for example when
            // no device instance could be created.
            promise.resolve(null);
        } catch (Exception ex) {
            promise.reject(ex);
        }
    }

    @ReactMethod
    public void unregisterDeviceListener(String deviceId, Promise promise) {
        try {
            // Resolves null whether or not a listener for this ID was active.
            _deviceManager.unregisterDeviceListener(deviceId);
            promise.resolve(null);
        } catch (Exception ex) {
            promise.reject(ex);
        }
    }

    // <editor-fold desc="Event emitter listener stubs">
    @ReactMethod
    public void addListener(String eventName) {
    }

    /**
     * addListener and removeListeners have empty bodies, so JavaScript calls to them change no
     * state here.
     */
    @ReactMethod
    public void removeListeners(Integer count) {
    }
    // </editor-fold>
}
