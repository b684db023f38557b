/*
 * Exposes one generic Tuya request to JavaScript. apiRequest reads the api name, version, params
 * and session flag from a payload, then calls the SDK request instance with or without a session.
 * A TuyaApiCallback holding the promise settles it when the SDK answers; the module declares no
 * constants and its listener methods are empty.
 */
package net.elvazo.ElvaZo.tuya.core;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import java.util.HashMap;
import java.util.Map;

public class TuyaCoreModule extends ReactContextBaseJavaModule {

    public TuyaCoreModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public Map<String, Object> getConstants() {
        return new HashMap<String, Object>();
    }

    @Override
    public String getName() {
        return "TuyaCoreModule";
    }

    /*
     API METHODS (generic requests against the Tuya API by name and version)
     */

    @ReactMethod
    public void apiRequest(ReadableMap payload, Promise promise) {
        try {
            TuyaApiCallback callback = new TuyaApiCallback(promise);
            // Any failure while reading these fields, or in params.toHashMap() below, ends in the
            // catch and rejects the promise.
            Boolean withoutSession = payload.getBoolean("withoutSession");
            String api = payload.getString("api");
            String version = payload.getString("version");
            ReadableMap params = payload.getMap("params");

            // Empty strings are rejected before any request is sent, and the callback built above
            // is then never used.
            if (api.isEmpty() || version.isEmpty()){
                promise.reject(new Exception("Api and version must be specified"));
                return;
            }

            // A true flag chooses the call that skips the user session; both calls get params as a
            // HashMap and Object.class as the result type given to TuyaApiCallback.
            if (withoutSession){
                TuyaHomeSdk.getRequestInstance().requestWithApiNameWithoutSession(
                        api,
                        version,
                        params.toHashMap(),
                        Object.class,
                        callback);
            }
            else {
                TuyaHomeSdk.getRequestInstance().requestWithApiName(
                        api,
                        version,
                        params.toHashMap(),
                        Object.class,
                        callback);
            }

        }
        catch (Exception ex){
            // Only synchronous failures land here; SDK errors arrive through the callback's
            // onError instead.
            promise.reject(ex);
        }
    }

    // <editor-fold desc="Event emitter listener stubs">
    @ReactMethod
    public void addListener(String eventName) {
    }

    @ReactMethod
    public void removeListeners(Integer count) {
    }
    // </editor-fold>
}
