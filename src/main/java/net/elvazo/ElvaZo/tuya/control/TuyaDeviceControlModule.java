/*
 * Exposes the control manager to JavaScript as "TuyaDeviceControlModule", with one promise method
 * that forwards its arguments unchanged.
 */
package net.elvazo.ElvaZo.tuya.control;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

public class TuyaDeviceControlModule extends ReactContextBaseJavaModule {
  /**
   * A single manager instance serves all calls and holds no state.
   */
  private final TuyaDeviceControlManager _controlManager = new TuyaDeviceControlManager();

  public TuyaDeviceControlModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "TuyaDeviceControlModule";
  }

  @Override
  public Map<String, Object> getConstants() {
    // No constants are exported, so the map stays empty.
    final Map<String, Object> constants = new HashMap<>();

    return constants;
  }

  /**
   * addListener and removeListeners do nothing, because this module emits no events.
   */
  @ReactMethod
  public void addListener(String eventName) {
  }

  @ReactMethod
  public void removeListeners(Integer count) {
  }

  @ReactMethod
  public void publishDpsToDevice(String devId, String dpId, ReadableMap parameters, Promise promise) {
    // An exception thrown synchronously by the manager rejects the promise here. SDK errors arrive
    // later through the manager's own callback instead.
    try {
      _controlManager.publishDpsToDevice(devId, dpId, parameters, promise);
    } catch (Exception error) {
      promise.reject(error);
    }
  }
}
