/*
 * Turns the Wi‑Fi list reported by the provisioning library into a JavaScript array of {name,
 * rssi} objects and emits it as WIFI_SCAN_LIST_RECEIVED; a scan failure is emitted as
 * WIFI_SCAN_FAIL with the error message instead. Each entry is filtered through
 * shouldIgnoreAccessPoint, which also checks the names already added in the same pass.
 */
package net.elvazo.ElvaZo.espressif;

import com.espressif.provisioning.WiFiAccessPoint;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.elvazo.ElvaZo.helpers.Event.EventBuilder;

public class WiFiScanListener implements com.espressif.provisioning.listeners.WiFiScanListener {
    public final static String WIFI_SCAN_LIST_RECEIVED = "ElvazoWifiScanListReceived";
    public final static String WIFI_SCAN_FAIL = "ElvazoWifiScanFail";

    private final RCTDeviceEventEmitter emitter;

    public WiFiScanListener(ReactApplicationContext reactContext) {
        emitter = reactContext.getJSModule(RCTDeviceEventEmitter.class);
    }

    @Override
    public void onWifiListReceived(ArrayList<WiFiAccessPoint> wifiList) {
        // The set is created per call, so duplicates are removed only within one list. The first
        // entry with a given name wins, and later ones are skipped whatever their rssi. For
        // example, [A -70, "", A -40] emits the single entry {A, -70}.
        final Set<String> addedWifiNames = new HashSet<>();
        final WritableArray networks = Arguments.createArray();

        for (WiFiAccessPoint wifiAccessPoint: wifiList) {
            if (shouldIgnoreAccessPoint(wifiAccessPoint, addedWifiNames)) continue;

            final WritableMap network = Arguments.createMap();
            network.putString("name", wifiAccessPoint.getWifiName());
            network.putInt("rssi", wifiAccessPoint.getRssi());

            networks.pushMap(network);
            addedWifiNames.add(wifiAccessPoint.getWifiName());
        }

        // An empty list, or one that is entirely filtered out, still triggers an emit, with an
        // empty array.
        emitter.emit(WIFI_SCAN_LIST_RECEIVED, networks);
    }

    @Override
    public void onWiFiScanFailed(Exception e) {
        // Unlike the other listeners, this payload carries no state; the event name alone marks
        // the failure.
        emitter.emit(
                WIFI_SCAN_FAIL,
                EventBuilder.newBuilder()
                        .withError(e.getMessage())
                        .build()
        );
    }

    /**
     * Skips empty names, names starting with "Elvazo Pro", and names already added.
     */
    private boolean shouldIgnoreAccessPoint(WiFiAccessPoint wifiAccessPoint, Set<String> addedWifiNames) {
        final String wifiName = wifiAccessPoint.getWifiName();
        return wifiName.isEmpty() || wifiName.startsWith("Elvazo Pro") || addedWifiNames.contains(wifiName);
    }
}
