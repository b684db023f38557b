// Stand-in for Espressif's provisioning library (served by no registry here): finds gateways with
// Android's own BLE scanner and networks with Android's Wi-Fi scan, and hands out the ESPDevice.
package com.espressif.provisioning;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.espressif.provisioning.listeners.BleScanListener;
import com.espressif.provisioning.listeners.WiFiScanListener;

import java.util.ArrayList;

public class ESPProvisionManager {
    /** How long a BLE scan runs before scanCompleted. */
    static final long BLE_SCAN_TIMEOUT_MS = 5000;

    private static ESPProvisionManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ESPDevice espDevice;
    private BluetoothLeScanner bleScanner;
    private ScanCallback bleScanCallback;
    private Runnable bleScanTimeout;

    private ESPProvisionManager(Context context) {
        this.context = context;
    }

    /** One manager for the application. */
    public static synchronized ESPProvisionManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new ESPProvisionManager(appContext);
        }
        return instance;
    }

    /**
     * The transport type is ignored and every device is built the same way, while Espressif's
     * library builds a BLE or SoftAP device from it.
     */
    public ESPDevice createESPDevice(ESPConstants.TransportType transportType, ESPConstants.SecurityType securityType) {
        espDevice = new ESPDevice(context, securityType);
        return espDevice;
    }

    public ESPDevice getEspDevice() {
        return espDevice;
    }

    /** Reports each device whose name starts with the prefix, until the time limit or stopBleScan. */
    public void searchBleEspDevices(String prefix, BleScanListener listener) {
        BluetoothLeScanner scanner = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            // The adapter is off.
            listener.scanStartFailed();
            return;
        }
        stopBleScan();
        bleScanner = scanner;
        bleScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                String name = result.getDevice().getName();
                if (name != null && name.startsWith(prefix)) {
                    listener.onPeripheralFound(result.getDevice(), result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                stopBleScan();
                listener.onFailure(new Exception("BLE scan failed with error code " + errorCode));
            }
        };
        bleScanTimeout = () -> {
            stopBleScan();
            listener.scanCompleted();
        };
        scanner.startScan(bleScanCallback);
        handler.postDelayed(bleScanTimeout, BLE_SCAN_TIMEOUT_MS);
    }

    public void stopBleScan() {
        if (bleScanner == null) return;
        handler.removeCallbacks(bleScanTimeout);
        bleScanner.stopScan(bleScanCallback);
        bleScanner = null;
    }

    public void searchWiFiEspDevices(WiFiScanListener listener) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.startScan()) {
            listener.onWiFiScanFailed(new Exception("Wi-Fi scan could not start"));
            return;
        }
        ArrayList<WiFiAccessPoint> accessPoints = new ArrayList<>();
        for (android.net.wifi.ScanResult result : wifiManager.getScanResults()) {
            accessPoints.add(new WiFiAccessPoint(result.SSID, result.level));
        }
        listener.onWifiListReceived(accessPoints);
    }
}
