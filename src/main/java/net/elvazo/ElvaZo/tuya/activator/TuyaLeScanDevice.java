/*
 * Carries a scanned LE device between native code and JavaScript. It is built from the SDK's
 * ScanDeviceBean during a scan, given a name and icon once product info arrives, and turned into a
 * map for the found event. JavaScript later sends that map back, and the ReadableMap constructor
 * rebuilds the device so the activator can read its uuid, address, mac and type. The keys used by
 * toWritableMap and the map constructor must stay identical for this round trip to work.
 */
package net.elvazo.ElvaZo.tuya.activator;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.tuya.smart.android.ble.api.ScanDeviceBean;

public class TuyaLeScanDevice {
    private String _id;
    private String _mac;
    private String _name;
    private String _iconUrl;
    private String _address;
    private int _deviceType;
    private String _uuid;
    private String _productId;
    private int _flag;

    /**
     * Name and icon are not part of the scan result, so they stay null until setName and setIcon
     * fill them.
     */
    public TuyaLeScanDevice(ScanDeviceBean scanDevice) {
        this._id = scanDevice.getId();
        this._mac = scanDevice.getMac();
        this._address = scanDevice.getAddress();
        this._deviceType = scanDevice.getDeviceType();
        this._uuid = scanDevice.getUuid();
        this._productId = scanDevice.getProductId();
        this._flag = scanDevice.getFlag();
    }

    /**
     * Reads every key that toWritableMap writes; deviceType and flag are read as ints, so the map
     * must contain them.
     */
    public TuyaLeScanDevice(ReadableMap map) {
        this._id = map.getString("id");
        this._mac = map.getString("mac");
        this._name = map.getString("name");
        this._iconUrl = map.getString("iconUrl");
        this._address = map.getString("address");
        this._deviceType = map.getInt("deviceType");
        this._uuid = map.getString("uuid");
        this._productId = map.getString("productId");
        this._flag = map.getInt("flag");
    }

    public String getMac() {
        return this._mac;
    }

    public String getAddress() {
        return this._address;
    }

    public int getDeviceType() {
        return this._deviceType;
    }

    public String getUuid() {
        return this._uuid;
    }

    public String getProductId() {
        return this._productId;
    }

    public void setName(String name) {
        this._name = name;
    }

    public void setIcon(String iconUrl) {
        this._iconUrl = iconUrl;
    }

    /**
     * A name or icon that the product lookup has not filled is written as a null entry.
     */
    public WritableMap toWritableMap() {
        WritableMap map = Arguments.createMap();
        map.putString("id", this._id);
        map.putString("mac", this._mac);
        map.putString("name", this._name);
        map.putString("iconUrl", this._iconUrl);
        map.putString("address", this._address);
        map.putInt("deviceType", this._deviceType);
        map.putString("uuid", this._uuid);
        map.putString("productId", this._productId);
        map.putInt("flag", this._flag);
        return map;
    }
}
