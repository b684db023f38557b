/*
 * Runs a low-latency BLE scan filtered by service UUIDs and sends each advertisement it sees to JS
 * as a device-scan event. start fetches the LE scanner and the event emitter and registers this
 * object as the callback; stop unregisters it. Results arrive one advertisement at a time through
 * onScanResult, since the report delay is zero.
 */
package net.elvazo.ElvaZo.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Scanner extends ScanCallback {
    static final String DEVICE_SCAN = "ElvazoBluetoothDeviceScanned";

    private final ReactApplicationContext reactContext;
    private final BluetoothManager bluetoothManager;

    /**
     * Kept from the last start so stop can unregister the same callback; until then it is null and
     * stop returns early.
     */
    private BluetoothLeScanner scanner;
    private DeviceEventManagerModule.RCTDeviceEventEmitter emitter;

    public Scanner(ReactApplicationContext reactContext, BluetoothManager bluetoothManager) {
        this.reactContext = reactContext;
        this.bluetoothManager = bluetoothManager;
    }

    public void start(ArrayList<String> serviceUuids) throws Exception {
        // getBluetoothLeScanner returns null while Bluetooth is off, which makes startScan throw
        // and the caller reject.
        scanner = bluetoothManager.getAdapter().getBluetoothLeScanner();
        emitter = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);

        List<ScanFilter> filters = new ArrayList<>();
        // One filter per UUID; a device matching any filter is reported, and an empty list scans
        // without filtering.
        serviceUuids.forEach(
                it -> filters.add(new ScanFilter.Builder()
                        .setServiceUuid(new ParcelUuid(UUID.fromString(it)))
                        .build()
                ));
        // A zero report delay delivers results one by one through onScanResult, not in batches, so
        // onBatchScanResults is left empty.
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                .setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT)
                .setReportDelay(0L)
                .build();

        scanner.startScan(filters, settings, this);
    }

    public void stop() {
        if (scanner == null) return;

        scanner.stopScan(this);
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        BluetoothDevice device = result.getDevice();

        WritableMap map = Arguments.createMap();
        map.putString("id", device.getAddress());
        map.putString("name", device.getName());
        // RSSI in dBm, sent as a string.
        map.putString("rssi", String.valueOf(result.getRssi()));

        emitter.emit(DEVICE_SCAN, map);
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
    }

    @Override
    public void onScanFailed(int errorCode) {
        // Failures are only logged; the startScan promise has already resolved, so JS gets no
        // error.
        Log.e("ElvazoBTScanner", "Scan error " + errorCode);
    }

    private boolean isLocationEnabled() {
        boolean hasLocationEnabled = true;
        try {
            if (Settings.Secure.getInt(reactContext.getContentResolver(), Settings.Secure.LOCATION_MODE) == Settings.Secure.LOCATION_MODE_OFF) {
                hasLocationEnabled = false;
            }
        } catch (Settings.SettingNotFoundException error) {
        }
        return hasLocationEnabled;
    }
}
