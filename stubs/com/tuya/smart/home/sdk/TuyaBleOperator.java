// Stand-in for the Tuya BLE operator (served by no registry here): an LE scan with Android's own
// scanner. An unpaired device advertises service data under SERVICE_DATA_UUID in this plain format,
// UTF-8: "uuid|productId|deviceType|flag", deviceType and flag as decimal numbers, uuid and productId
// empty when the device has none. Other advertisements are ignored.
package com.tuya.smart.home.sdk;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.tuya.smart.android.ble.api.LeScanResponse;
import com.tuya.smart.android.ble.api.LeScanSetting;
import com.tuya.smart.android.ble.api.ScanDeviceBean;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TuyaBleOperator {
    public static final ParcelUuid SERVICE_DATA_UUID = ParcelUuid.fromString("0000fd50-0000-1000-8000-00805f9b34fb");
    private static final Pattern SERVICE_DATA = Pattern.compile("([^|]*)\\|([^|]*)\\|(\\d+)\\|(\\d+)");

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = this::stopLeScan;
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;

    TuyaBleOperator(Context context) {
        this.context = context;
    }

    /** Scans until the setting's timeout or stopLeScan. */
    public void startLeScan(LeScanSetting setting, LeScanResponse response) {
        stopLeScan();
        scanner = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                byte[] serviceData = result.getScanRecord() == null ? null : result.getScanRecord().getServiceData(SERVICE_DATA_UUID);
                if (serviceData == null) return;
                Matcher fields = SERVICE_DATA.matcher(new String(serviceData, StandardCharsets.UTF_8));
                if (!fields.matches()) return;
                String uuid = fields.group(1).isEmpty() ? null : fields.group(1);
                String productId = fields.group(2).isEmpty() ? null : fields.group(2);
                String address = result.getDevice().getAddress();
                response.onResult(new ScanDeviceBean(uuid, address, address, Integer.parseInt(fields.group(3)), uuid, productId, Integer.parseInt(fields.group(4))));
            }
        };
        scanner.startScan(scanCallback);
        handler.postDelayed(timeout, setting.getTimeout());
    }

    public void stopLeScan() {
        if (scanner == null) return;
        handler.removeCallbacks(timeout);
        scanner.stopScan(scanCallback);
        scanner = null;
    }
}
