/*
 * Bridges Tuya home operations to React promises and keeps up to two home level listeners, one for
 * home status and one for device status within a home, both emitting through a lazily fetched
 * React event emitter. Query and creation methods pass the promise into an SDK callback that
 * resolves with a ReactUtil conversion or rejects with "code: message". registerHomeListeners
 * builds one home instance and attaches both listeners to it, and each register call disposes any
 * listener already held in its field, so listeners from an earlier home never stay active beside
 * new ones.
 */
package net.elvazo.ElvaZo.tuya.home;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.api.ITuyaHome;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;

import java.util.ArrayList;
import java.util.List;

import net.elvazo.ElvaZo.tuya.listeners.TuyaHomeDeviceStatusListener;
import net.elvazo.ElvaZo.tuya.listeners.TuyaHomeStatusListener;
import net.elvazo.ElvaZo.tuya.util.ReactUtil;

/*
Wraps Tuya "home" queries, home creation and the home level listeners
*/

public class TuyaHomeManager {
    /**
     * TuyaHomeModule exports this name to JavaScript as a constant.
     */
    public final static String TUYA_HOME_CHANGE_EVENT = "TuyaHomeChangeEvent";

    private final ReactApplicationContext _reactContext;

    private DeviceEventManagerModule.RCTDeviceEventEmitter _emitter;
    private TuyaHomeStatusListener _homeStatusListener;
    private TuyaHomeDeviceStatusListener _homeDeviceStatusListener;

    public TuyaHomeManager(ReactApplicationContext reactContext) {
        _reactContext = reactContext;
    }

    /*
    Get a single home.
    */
    public void getHome(long homeId, Promise promise) {
        ITuyaHome home = TuyaHomeSdk.newHomeInstance(homeId);
        // getHomeDetail reports through the callback, so getHome returns before the promise is
        // settled.
        home.getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                promise.resolve(ReactUtil.parseToWritableMap(bean));
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                promise.reject(new Exception(String.format("%s: %s", errorCode, errorMessage)));
            }
        });
    }

    /*
    Create a default home
    */
    public void createDefaultHome(Promise promise){
        // The name "My Home", the two zero arguments, the string "Home" and an empty string list
        // are fixed; the caller supplies none of them.
        TuyaHomeSdk.getHomeManagerInstance().createHome(
                "My Home",
                0,
                0,
                "Home",
                new ArrayList<String>(),
                new ITuyaHomeResultCallback() {
                    @Override
                    public void onSuccess(HomeBean bean) {
                        promise.resolve(ReactUtil.parseToWritableMap(bean));
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        promise.reject(new Exception(String.format("%s: %s", errorCode, errorMessage)));
                    }
                });
    }

    public void registerHomeListeners(long homeId){
        ITuyaHome home = TuyaHomeSdk.newHomeInstance(homeId);
        // Both listeners receive the same home instance, and unregisterHomeListeners later
        // disposes them together.
        registerHomeStatusListener(home);
        registerHomeDeviceStatusListener(home);
    }

    public void unregisterHomeListeners(){
        unregisterHomeStatusListener();
        unregisterHomeDeviceStatusListener();
    }

    /*
    Register a home listener for home events
    */
    public void registerHomeStatusListener(ITuyaHome home){
        // Disposing first keeps a single status listener; the field takes the new one only after
        // the old has been cleared.
        if (_homeStatusListener != null){
            unregisterHomeStatusListener();
        }

        _homeStatusListener = new TuyaHomeStatusListener(home, getEmitter());
        _homeStatusListener.register();
    }

    public void unregisterHomeStatusListener(){
        // Does nothing when no listener is registered, so unregisterHomeListeners can call it
        // unconditionally.
        if (_homeStatusListener == null) return;
        _homeStatusListener.dispose();
        _homeStatusListener = null;
    }

    /*
    Register a home device status listener for home based device status change events
    */
    public void registerHomeDeviceStatusListener(ITuyaHome home){
        if (_homeDeviceStatusListener != null){
            unregisterHomeDeviceStatusListener();
        }

        _homeDeviceStatusListener = new TuyaHomeDeviceStatusListener(home, getEmitter());
        _homeDeviceStatusListener.register();
    }

    public void unregisterHomeDeviceStatusListener(){
        // Same null guard as the status listener, so either listener can be cleared alone or both
        // together.
        if (_homeDeviceStatusListener == null) return;
        _homeDeviceStatusListener.dispose();
        _homeDeviceStatusListener = null;
    }

    /*
    Get a list of homes
    */
    public void getHomes(Promise promise) {
        // Errors reject as "code: message", for example "E1: bad"; the home list goes through
        // parseToWritableArray rather than the map conversion used for a single home.
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homes) {
                promise.resolve(ReactUtil.parseToWritableArray(homes));
            }

            @Override
            public void onError(String errorCode, String error) {
                promise.reject(new Exception(String.format("%s: %s", errorCode, error)));
            }
        });
    }

    private DeviceEventManagerModule.RCTDeviceEventEmitter getEmitter(){
        if (_emitter == null){
            _emitter = _reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        }

        return _emitter;
    }
}
