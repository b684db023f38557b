/*
 * Exposes the automation manager to JavaScript under the module name "TuyaDeviceAutomationModule".
 * Each promise method converts its arguments and forwards them to one shared manager instance. It
 * rejects the promise if the call throws before the asynchronous SDK request starts. Failures
 * after that point are reported through the manager's callbacks.
 */
package net.elvazo.ElvaZo.tuya.automation;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

public class TuyaDeviceAutomationModule extends ReactContextBaseJavaModule {
  /**
   * One manager instance serves every call, and it holds no state of its own.
   */
  private final TuyaDeviceAutomationManager _automationManager = new TuyaDeviceAutomationManager();

  public TuyaDeviceAutomationModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "TuyaDeviceAutomationModule";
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
  public void saveSmartScene(double homeId, ReadableMap sceneObject, Promise promise) {
    try {
      // JavaScript numbers arrive as double, and the cast to long drops any fraction, so 42.0
      // becomes 42.
      _automationManager.saveAutomationScene((long) homeId, SceneHelpers.toNormalScene(sceneObject), promise);
    } catch (Exception error) {
      promise.reject(error);
    }
  }

  @ReactMethod
  public void getDeviceScenes(double homeId, String deviceId, Promise promise) {
    try {
      _automationManager.getDeviceScenes((long) homeId, deviceId, promise);
    } catch (Exception error) {
      promise.reject(error);
    }
  }

  @ReactMethod
  public void getAutomationSceneDetail(double homeId, String sceneId, Promise promise) {
    try {
      _automationManager.getAutomationSceneDetail((long) homeId, sceneId, promise);
    } catch (Exception error) {
      promise.reject(error);
    }
  }

  @ReactMethod
  public void executeAutomation(double homeId, String sceneId, Promise promise) {
    try {
      _automationManager.executeAutomation((long) homeId, sceneId, promise);
    } catch (Exception error) {
      promise.reject(error);
    }
  }

  @ReactMethod
  public void getDeviceConditions(String devId, Promise promise) {
    try {
      _automationManager.getDeviceConditions(devId, promise);
    } catch (Exception error) {
      promise.reject(error);
    }
  }

  @ReactMethod
  public void getDeviceActions(String devId, Promise promise) {
    try {
      _automationManager.getDeviceActions(devId, promise);
    } catch (Exception error) {
      promise.reject(error);
    }
  }
}
