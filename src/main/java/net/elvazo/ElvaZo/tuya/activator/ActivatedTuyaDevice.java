/*
 * Copies the identity, name, icon URL and online state from a device the SDK reports as activated.
 * It then converts them into a React Native map, which becomes the payload of the activation event
 * sent to JavaScript.
 */
package net.elvazo.ElvaZo.tuya.activator;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.tuya.smart.sdk.bean.DeviceBean;

public class ActivatedTuyaDevice {
    private String _deviceId;
    private String _uuid;
    private String _name;
    private String _iconUrl;
    private boolean _isOnline;

    public ActivatedTuyaDevice(DeviceBean deviceBean) {
        this._deviceId = deviceBean.getDevId();
        this._uuid = deviceBean.getUuid();
        this._name = deviceBean.getName();
        this._iconUrl = deviceBean.getIconUrl();
        this._isOnline = deviceBean.getIsOnline();
    }

    /**
     * Each call builds a new map whose keys are the names JavaScript reads; null strings are
     * stored as null entries.
     */
    public WritableMap toWritableMap() {
        WritableMap map = Arguments.createMap();
        map.putString("deviceId", this._deviceId);
        map.putString("uuid", this._uuid);
        map.putString("name", this._name);
        map.putString("iconUrl", this._iconUrl);
        map.putBoolean("isOnline", this._isOnline);
        return map;
    }
}
