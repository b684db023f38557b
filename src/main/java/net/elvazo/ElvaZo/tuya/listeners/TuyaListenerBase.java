/*
 * Shared base that holds the SDK object a listener attaches to and the React emitter it writes to.
 * Subclasses implement register and dispose, and they build their payloads with createNativeEvent.
 */
package net.elvazo.ElvaZo.tuya.listeners;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public abstract class TuyaListenerBase<T> {

    private final T _entity;
    protected final DeviceEventManagerModule.RCTDeviceEventEmitter _emitter;

    public TuyaListenerBase(T entity, DeviceEventManagerModule.RCTDeviceEventEmitter emitter) {
        _entity = entity;
        _emitter = emitter;
    }

    public T getEntity() {
        return _entity;
    }

    public abstract void register();

    public abstract void dispose();

    /**
     * Each payload starts as a new map with an "event" key, for example {"event":"DEVICE_ADDED"},
     * which JS reads to tell event kinds apart on a shared channel.
     */
    protected WritableMap createNativeEvent(String eventName) {
        WritableMap map = Arguments.createMap();
        map.putString("event", eventName);
        return map;
    }
}
