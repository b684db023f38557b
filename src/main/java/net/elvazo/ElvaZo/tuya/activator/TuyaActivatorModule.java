/*
 * Exposes device pairing to JavaScript as promise-based methods. A TuyaBLEWifiDiscoverer handles
 * scanning and a TuyaDeviceActivator handles pairing; both are created once per module. Their
 * results arrive later as device events whose names getConstants publishes, so each promise only
 * reports whether a request was started. The module also reads the current Wi-Fi SSID and the
 * location provider state through system services fetched in the constructor, and opens the system
 * Wi-Fi and location settings screens. A typical flow is startScan, waiting for found events, then
 * startComboActivator with one found device's map.
 */
package net.elvazo.ElvaZo.tuya.activator;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Map;

import net.elvazo.ElvaZo.helpers.WifiHelper;

public class TuyaActivatorModule extends ReactContextBaseJavaModule  {
    private final ReactApplicationContext _reactContext;

    private final TuyaDeviceActivator _deviceActivator;
    private final TuyaBLEWifiDiscoverer _deviceDiscoverer;

    private final ConnectivityManager _connectivityManager;
    private final WifiManager _wifiManager;
    private final LocationManager _locationManager;

    @Override
    public String getName() {
        return "TuyaActivatorModule";
    }

    public TuyaActivatorModule(ReactApplicationContext reactContext) {
        super(reactContext);

        this._reactContext = reactContext;

        this._deviceActivator = new TuyaDeviceActivator(reactContext);
        this._deviceDiscoverer = new TuyaBLEWifiDiscoverer(reactContext);
        this._connectivityManager = (ConnectivityManager) reactContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        this._wifiManager = (WifiManager) reactContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this._locationManager = (LocationManager) reactContext.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put("TUYA_BLE_SCAN_DEVICE_FOUND", TuyaBLEWifiDiscoverer.TUYA_BLE_SCAN_DEVICE_FOUND);
        constants.put("TUYA_BLE_DEVICE_ACTIVATED", TuyaDeviceActivator.TUYA_BLE_DEVICE_ACTIVATED);
        constants.put("TUYA_BLE_DEVICE_ACTIVATOR_ERROR", TuyaDeviceActivator.TUYA_BLE_DEVICE_ACTIVATOR_ERROR);
        return constants;
    }

    @ReactMethod
    public void startScan(int timeout, Promise promise) {
        try {
            this._deviceDiscoverer.startSingleScan(timeout);
            promise.resolve(null);
        } catch (Exception error) {
            promise.reject(error);
        }
    }

    @ReactMethod
    public void stopScan(Promise promise) {
        try {
            this._deviceDiscoverer.stopScan();
            promise.resolve(null);
        } catch (Exception error) {
            promise.reject(error);
        }
    }

    @ReactMethod
    public void startComboActivator(int homeId, String ssid, String pwd, ReadableMap scanDeviceMap, Promise promise) {
        try {
            final TuyaLeScanDevice scanDevice = new TuyaLeScanDevice(scanDeviceMap);
            this._deviceActivator.startComboActivator(homeId, ssid, pwd, scanDevice);
            promise.resolve(null);
        } catch (Exception error) {
            promise.reject(error);
        }
    }

    @ReactMethod
    public void stopActivator(String uuid, Promise promise) {
        try {
            this._deviceActivator.stopActivator(uuid);
            promise.resolve(null);
        } catch (Exception error) {
            promise.reject(error);
        }
    }

    @ReactMethod
    public void getCurrentWifiSsid(Promise promise) {
        try {
            WifiHelper.IGetActiveNetworkCallback callback = new WifiHelper.IGetActiveNetworkCallback() {
                @Override
                public void onNetworkRetrieved(String networkSsid, WifiInfo connectionInfo) {
                    WritableMap wifiInfo = Arguments.createMap();
                    wifiInfo.putString("ssid", networkSsid);
                    promise.resolve(wifiInfo);
                }

                @Override
                public void onNoNetworkFound() {
                    promise.resolve(null);
                }

                @Override
                public void onError(String error) {
                    promise.reject(new Exception(error));
                }
            };
            WifiHelper.getActiveNetwork(this._connectivityManager, this._wifiManager, callback);
        } catch (Exception error) {
            promise.reject(error);
        }
    }

    @ReactMethod
    public void requestWifiChange(Promise promise) {
        // NEW_TASK is required to start an activity from a non-activity context, and NO_HISTORY
        // keeps the settings screen off the back stack. The promise resolves once the screen
        // opens, not when the user changes network.
        Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        wifiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        wifiIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // resolveActivity checks that some activity handles this action, because startActivity
        // would throw if none did.
        if (wifiIntent.resolveActivity(_reactContext.getPackageManager())!= null) {
            _reactContext.startActivity(wifiIntent);
            promise.resolve(null);
        } else {
            promise.reject(new Exception("Could not find package manager for navigation"));
        }
    }

    @ReactMethod
    public void hasLocationsEnabled(Promise promise) {
        try {
            // Only the network location provider is checked, so GPS being on by itself still
            // reports enabled as false.
            boolean enabled = this._locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            WritableMap result = Arguments.createMap();
            result.putBoolean("enabled", enabled);
            promise.resolve(result);
        } catch (Exception error) {
            promise.reject(error);
        }
    }

    @ReactMethod
    public void requestLocationPermissionToggle(Promise promise) {
        // Uses the same launch pattern as requestWifiChange, but opens the location source
        // settings screen.
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        locationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        if (locationIntent.resolveActivity(_reactContext.getPackageManager())!= null) {
            _reactContext.startActivity(locationIntent);
            promise.resolve(null);
        } else {
            promise.reject(new Exception("Could not find package manager for navigation"));
        }
    }

    @ReactMethod
    public void addListener(String eventName) {
    }

    @ReactMethod
    public void removeListeners(Integer count) {
    }
}
