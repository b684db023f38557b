/*
 * Builds the key/value map sent to the React Native side. A builder creates one WritableMap when
 * constructed. Each with-method writes its keys into that map and returns the same builder so
 * calls can be chained. build hands back that same map object.
 */
package net.elvazo.ElvaZo.espressif;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;

import java.util.List;

/**
 * 用于发送到 ReactNative 部分的数据构建
 */
public class Event {
    public static class EventBuilder {

        /**
         * Shared by every with-method, so one builder yields exactly one map, filled in call
         * order.
         */
        private WritableMap params;

        public static final EventBuilder newBuilder() {
            return new EventBuilder();
        }

        public EventBuilder() {
            params = Arguments.createMap();
        }

        /**
         * Calling a with-method twice writes the same keys again, so the later value replaces the
         * earlier one.
         */
        public EventBuilder withState(int state) {
            params.putInt("state", state);
            return this;
        }

        public EventBuilder withError(String error) {
            params.putString("error", error);
            return this;
        }

        /**
         * Fills four keys from the device and its scan result: address, name, serviceUuids and
         * rssi.
         */
        public EventBuilder withBleDevice(BluetoothDevice bleDevice, ScanResult scanResult) {
            WritableArray uuids = new WritableNativeArray();

            // Service UUIDs go across the bridge as strings, one array entry per advertised UUID,
            // in scan record order. An advertisement without any gives a null list, sent as an
            // empty array.
            List<ParcelUuid> originUuids = scanResult.getScanRecord().getServiceUuids();
            for (int i = 0; originUuids != null && i < originUuids.size(); i++) {
                uuids.pushString(originUuids.get(i).toString());
            }

            params.putString("address", bleDevice.getAddress());
            params.putString("name", bleDevice.getName());
            params.putArray("serviceUuids", uuids);
            params.putInt("rssi", scanResult.getRssi());
            return this;
        }

        /**
         * Returns the live map, so with-calls made on this builder afterwards still change a map
         * that was already returned.
         */
        public WritableMap build() {
            return this.params;
        }
    }
}
