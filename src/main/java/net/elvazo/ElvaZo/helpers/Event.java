/*
 * Collects event parameters into one React Native WritableMap for sending over the bridge. The
 * constructor creates the map, each with method writes fixed keys into it and returns the same
 * builder so calls can chain, and build hands back that map.
 */
package net.elvazo.ElvaZo.helpers;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;

import java.util.List;

public class Event {
    public static class EventBuilder {
        private WritableMap params;

        public static final EventBuilder newBuilder() {
            return new EventBuilder();
        }

        public EventBuilder() {
            this.params = Arguments.createMap();
        }

        public EventBuilder withState(int state) {
            params.putInt("state", state);
            return this;
        }

        public EventBuilder withError(String error) {
            params.putString("error", error);
            return this;
        }

        /**
         * Writes the keys address, name, serviceUuids and rssi; a device whose name the platform
         * does not know is stored with a null name.
         */
        public EventBuilder withBleDevice(BluetoothDevice device, ScanResult result) {
            WritableArray serviceUUIDs = new WritableNativeArray();
            // An advertisement without service UUIDs gives a null list, sent as an empty array.
            List<ParcelUuid> uuids = result.getScanRecord().getServiceUuids();
            for(int i = 0; uuids != null && i < uuids.size(); i++) {
                serviceUUIDs.pushString(uuids.get(i).toString());
            }

            params.putString("address", device.getAddress());
            params.putString("name", device.getName());
            params.putArray("serviceUuids", serviceUUIDs);
            params.putInt("rssi", result.getRssi());

            return this;
        }

        /**
         * Returns the builder's own map rather than a copy, so with calls made after build still
         * change it.
         */
        public WritableMap build() {
            return params;
        }
    }
}
