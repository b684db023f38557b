// Stand-in for Espressif's provisioning library (served by no registry here): a gateway reached
// over Android's GATT. Connection events go out on EventBus; provisioning succeeds when the gateway
// could join the network, which this stand-in judges from the phone's own Wi-Fi scan.
package com.espressif.provisioning;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.espressif.provisioning.listeners.ProvisionListener;

import org.greenrobot.eventbus.EventBus;

import java.util.UUID;

public class ESPDevice {
    static final int EVENT_DEVICE_CONNECTED = 1;
    static final int EVENT_DEVICE_CONNECTION_FAILED = 2;
    static final int EVENT_DEVICE_DISCONNECTED = 3;

    private final Context context;
    private final ESPConstants.SecurityType securityType;
    private BluetoothDevice bluetoothDevice;
    private String primaryServiceUuid;
    private String proofOfPossession;
    private BluetoothGatt gatt;
    private boolean connected;

    ESPDevice(Context context, ESPConstants.SecurityType securityType) {
        this.context = context;
        this.securityType = securityType;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public void setPrimaryServiceUuid(String primaryServiceUuid) {
        this.primaryServiceUuid = primaryServiceUuid;
    }

    public void setProofOfPossession(String proofOfPossession) {
        this.proofOfPossession = proofOfPossession;
    }

    public void connectBLEDevice(BluetoothDevice device, String primaryServiceUuid) {
        UUID serviceUuid = UUID.fromString(primaryServiceUuid);
        gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    if (!gatt.discoverServices()) gatt.disconnect();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    gatt.close();
                    post(connected ? EVENT_DEVICE_DISCONNECTED : EVENT_DEVICE_CONNECTION_FAILED);
                    connected = false;
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // Without the primary service the link is dropped, and its end reports the failure.
                if (status != BluetoothGatt.GATT_SUCCESS || gatt.getService(serviceUuid) == null) {
                    gatt.disconnect();
                    return;
                }
                connected = true;
                post(EVENT_DEVICE_CONNECTED);
            }
        }, BluetoothDevice.TRANSPORT_LE);
    }

    public void disconnectDevice() {
        if (gatt != null) gatt.disconnect();
    }

    public void provision(String ssid, String password, ProvisionListener listener) {
        if (!connected) {
            listener.createSessionFailed(new RuntimeException("No connection to the device"));
            return;
        }
        if (securityType == ESPConstants.SecurityType.SECURITY_1 && (proofOfPossession == null || proofOfPossession.isEmpty())) {
            listener.createSessionFailed(new RuntimeException("Security 1 needs a proof of possession"));
            return;
        }
        // Both progress callbacks fire at once, before the network is even checked. Espressif's
        // library calls wifiConfigSent only after the credentials reach the device, and
        // wifiConfigApplied only after the device confirms applying them.
        listener.wifiConfigSent();
        listener.wifiConfigApplied();

        ScanResult network = null;
        for (ScanResult result : ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getScanResults()) {
            if (result.SSID.equals(ssid)) network = result;
        }
        if (network == null) {
            listener.provisioningFailedFromDevice(ESPConstants.ProvisionFailureReason.NETWORK_NOT_FOUND);
        } else if (network.capabilities.matches(".*(WEP|PSK|SAE|EAP).*") && (password == null || password.isEmpty())) {
            listener.provisioningFailedFromDevice(ESPConstants.ProvisionFailureReason.AUTH_FAILED);
        } else {
            listener.deviceProvisioningSuccess();
        }
    }

    private static void post(int eventType) {
        EventBus.getDefault().post(new DeviceConnectionEvent(eventType));
    }
}
