/*
 * Sends a data-point command to a device. It creates a device handle for the id, wraps the value
 * in a JSON object keyed by the data-point id, and publishes it. The promise is settled from the
 * SDK callback.
 */
package net.elvazo.ElvaZo.tuya.control;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;

import org.json.JSONObject;

public class TuyaDeviceControlManager {
  public void publishDpsToDevice(String devId, String dpId, ReadableMap parameters, Promise promise) {
    ITuyaDevice device = TuyaHomeSdk.newDeviceInstance(devId);
    // Without a handle, the promise is rejected and nothing is published.
    if (device == null) {
      promise.reject(new Exception("Device could not be found"));
      return;
    }

    try {
      JSONObject jObject = new JSONObject();
      jObject.put(dpId, parameters);
      device.publishDps(jObject.toString(), new IResultCallback() {
        @Override
        public void onError(String code, String error) {
          promise.reject(new Exception(String.format("%s: %s", code, error)));
        }

        @Override
        public void onSuccess() {
          promise.resolve(null);
        }
      });
    } catch (Exception error) {
      // Catches errors raised while building the JSON or starting the publish, such as a
      // JSONException thrown by put.
      promise.reject(error);
    }
  }
}
