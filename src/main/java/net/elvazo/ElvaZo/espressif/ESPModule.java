/*
 * Bridges ESP provisioning to React Native: Wi‑Fi and BLE device scans, the phone's current Wi‑Fi
 * network, a BLE connection to a gateway, and sending Wi‑Fi credentials. Scan and provision
 * results are handled by a new WiFiScanListener, BleListener or ProvisionListener for each call,
 * and those listeners emit events under the names that getConstants publishes. connect instead
 * keeps its promise open until a DeviceConnectionSubscription sees the outcome. disconnect and
 * provision act on whatever device ESPProvisionManager currently holds, so they depend on a prior
 * connect.
 */
package net.elvazo.ElvaZo.espressif;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.espressif.provisioning.ESPConstants;
import com.espressif.provisioning.ESPDevice;
import com.espressif.provisioning.ESPProvisionManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Map;

import net.elvazo.ElvaZo.helpers.WifiHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * React Native module "ElvazoESP". Most methods resolve as soon as an operation starts, and
 * results arrive later as events.
 */
public class ESPModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;
    /**
     * The Bluetooth and Wi‑Fi managers are looked up from the application context, while the
     * connectivity manager comes from the React context; all three are fetched once, here.
     */
    private final BluetoothManager bluetoothManager;
    private final ConnectivityManager connectivityManager;
    private final WifiManager wifiManager;

    public ESPModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        bluetoothManager = (BluetoothManager) reactContext.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        connectivityManager = (ConnectivityManager) reactContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) reactContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @NonNull
    @Override
    public String getName() {
        return "ElvazoESP";
    }

    @Override
    public @Nullable Map<String, Object> getConstants() {
        // JavaScript reads the event names from these constants rather than hard-coding them, so
        // each string is defined only in its listener class.
        final Map<String, Object> constants = new HashMap<>();

        constants.put("WIFI_SCAN_LIST_RECEIVED", WiFiScanListener.WIFI_SCAN_LIST_RECEIVED);
        constants.put("WIFI_SCAN_FAIL", WiFiScanListener.WIFI_SCAN_FAIL);

        constants.put("BLE_GATEWAY_SCAN", BleListener.BLE_GATEWAY_SCAN);

        constants.put("WIFI_PROVISION", ProvisionListener.WIFI_PROVISION);

        return constants;
    }
    @ReactMethod
    public void addListener(String eventName) {
        // Keep: Required for RN built in Event Emitter Calls.
    }

    @ReactMethod
    public void removeListeners(Integer count) {
        // Keep: Required for RN built in Event Emitter Calls.
    }

    @ReactMethod
    public void scanWifi(Promise promise) {
        try {
            // An exception thrown while starting the search rejects the promise; failures reported
            // later arrive as WIFI_SCAN_FAIL events instead.
            ESPProvisionManager.getInstance(reactContext).searchWiFiEspDevices(new WiFiScanListener(reactContext));
            promise.resolve(null);
        } catch (Exception ex) {
            promise.reject(ex);
        }
    }

    @ReactMethod
    public void getActiveNetwork(final Promise promise) {
        try {
            // The promise is settled inside the callback, not after this call. It resolves with
            // {name, rssi} when a network is found, resolves with null when none is, and rejects
            // with the helper's message on error.
            WifiHelper.getActiveNetwork(connectivityManager, wifiManager, new WifiHelper.IGetActiveNetworkCallback() {
                @Override
                public void onNetworkRetrieved(String name, WifiInfo wifiInfo) {
                    final WritableMap network = Arguments.createMap();
                    network.putString("name", name);
                    network.putInt("rssi", wifiInfo.getRssi());

                    promise.resolve(network);
                }

                @Override
                public void onNoNetworkFound() {
                    promise.resolve(null);
                }

                @Override
                public void onError(String message) {
                    promise.reject(new Exception(message));
                }
            });
        } catch (Exception ex) {
            promise.reject(ex);
        }
    }

    @ReactMethod
    public void scanBle(Promise promise) {
        try {
            // Scan results arrive as BLE_GATEWAY_SCAN events; this promise reports only whether
            // the scan was started.
            ESPProvisionManager.getInstance(reactContext).searchBleEspDevices("", new BleListener(reactContext));
            promise.resolve(null);
        } catch (Exception ex) {
            promise.reject(ex);
        }
    }

    @ReactMethod
    public void stopScanBle(Promise promise) {
        try {
            ESPProvisionManager.getInstance(reactContext).stopBleScan();
            promise.resolve(null);
        } catch (Exception ex) {
            promise.reject(ex);
        }
    }

    @ReactMethod
    public void connect(String devicePath, String primaryServiceUuid, String proofOfPossession, Promise promise) {
        try {
            // Transport and security are fixed to BLE and SECURITY_1, so the only security input
            // the caller supplies is the proof of possession.
            final ESPConstants.TransportType transportType = ESPConstants.TransportType.TRANSPORT_BLE;

            final ESPConstants.SecurityType securityType = ESPConstants.SecurityType.SECURITY_1;

            ESPDevice espDevice = ESPProvisionManager
                    .getInstance(reactContext)
                    .createESPDevice(transportType, securityType);

            // getRemoteDevice throws IllegalArgumentException for a malformed address, and the
            // catch below turns that into a rejection.
            final BluetoothDevice device = bluetoothManager.getAdapter().getRemoteDevice(devicePath);
            espDevice.setBluetoothDevice(device);
            espDevice.setPrimaryServiceUuid(primaryServiceUuid);
            espDevice.setProofOfPossession(proofOfPossession);
            espDevice.connectBLEDevice(device, primaryServiceUuid);
            // The promise is not resolved here. The subscription settles it from the next
            // DeviceConnectionEvent posted on the default EventBus.
            EventBus.getDefault().register(new DeviceConnectionSubscription(promise));
        } catch (Exception ex) {
            promise.reject(ex);
        }
    }

    @ReactMethod
    public void disconnect(Promise promise) {
        try {
            // Acts on whichever device the provision manager holds; any exception, including one
            // caused by a missing device, is caught and rejects the promise.
            ESPProvisionManager.getInstance(reactContext).getEspDevice().disconnectDevice();
            promise.resolve(null);
        } catch (Exception ex) {
            promise.reject(ex);
        }
    }

    @ReactMethod
    public void provision(String ssid, String password, Promise promise) {
        try {
            // Progress and outcome arrive as WIFI_PROVISION events from the new ProvisionListener.
            // Resolving here means only that the provision call returned without throwing.
            ESPProvisionManager
                    .getInstance(reactContext)
                    .getEspDevice()
                    .provision(ssid, password, new ProvisionListener(reactContext))
            ;
            promise.resolve(null);
        } catch (Exception ex) {
            promise.reject(ex);
        }
    }
}
