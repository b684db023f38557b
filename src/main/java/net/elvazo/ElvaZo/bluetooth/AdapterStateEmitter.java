/*
 * Forwards each adapter on/off change it receives as a subscriber to JS as a STATE_CHANGE event,
 * carrying isEnabled and an isAuthorized flag that is always true. BluetoothModule.start
 * subscribes one instance to the adapter listener.
 */
package net.elvazo.ElvaZo.bluetooth;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

// Reports Bluetooth adapter state to React Native
public class AdapterStateEmitter implements AdapterStateListener.Subscriber {
    static final String STATE_CHANGE = "ElvazoBluetoothStateChange";

    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter;

    public AdapterStateEmitter(ReactApplicationContext reactContext) {
        // Looked up once and reused for every event.
        emitter = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
    }

    @Override
    public void onAdapterStateChanged(boolean isEnabled) {
        WritableMap params = Arguments.createMap();
        params.putBoolean("isEnabled", isEnabled);
        params.putBoolean("isAuthorized", true);
        emitter.emit(STATE_CHANGE, params);
    }
}
