/*
 * Exposes TuyaHomeManager to JavaScript as TuyaHomeModule, with one manager per module instance
 * holding the home listener state between calls. Each bridged method wraps its delegation in a try
 * and rejects on a thrown exception. Query methods leave settling to the manager's callbacks,
 * while listener methods resolve null right after the manager returns.
 */
package net.elvazo.ElvaZo.tuya.home;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

public class TuyaHomeModule extends ReactContextBaseJavaModule {

    private final TuyaHomeManager _homeManager;

    public TuyaHomeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        _homeManager = new TuyaHomeManager(reactContext);
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<String, Object>();
        constants.put(TuyaHomeManager.TUYA_HOME_CHANGE_EVENT, TuyaHomeManager.TUYA_HOME_CHANGE_EVENT);
        return constants;
    }

    @Override
    public String getName() {
        return "TuyaHomeModule";
    }

    /*
     GENERAL HOME METHODS (operations relating to the Tuya "home" object/data)
     */

    @ReactMethod
    public void getHomes(Promise promise) {
        try {
            _homeManager.getHomes(promise);
        } catch (Exception ex) {
            promise.reject(ex);
        }
    }

    @ReactMethod
    public void getHome(double homeId, Promise promise) {
        try {
            // JavaScript numbers arrive as double and the cast drops any fraction, so 42.7 becomes
            // home ID 42.
            _homeManager.getHome((long) homeId, promise);
        } catch (Exception ex) {
            promise.reject(ex);
        }
    }

    @ReactMethod
    public void createDefaultHome(Promise promise) {
        try {
            _homeManager.createDefaultHome(promise);
        } catch (Exception ex) {
            promise.reject(ex);
        }
    }

    @ReactMethod
    public void registerHomeListeners(double homeId, Promise promise) {
        try {
            // Resolves null as soon as both listeners are registered, before any home event
            // arrives.
            _homeManager.registerHomeListeners((long) homeId);
            promise.resolve(null);
        } catch (Exception ex) {
            promise.reject(ex);
        }
    }

    @ReactMethod
    public void unregisterHomeListeners(Promise promise) {
        try {
            // Takes no home ID because the manager holds at most one pair of home listeners.
            _homeManager.unregisterHomeListeners();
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
     * addListener and removeListeners have empty bodies, so JavaScript calls to them change
     * nothing here.
     */
    @ReactMethod
    public void removeListeners(Integer count) {
    }
    // </editor-fold>
}
