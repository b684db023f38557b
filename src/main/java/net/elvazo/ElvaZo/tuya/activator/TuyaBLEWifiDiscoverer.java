/*
 * Runs a one-shot Bluetooth LE scan through the Tuya SDK. For each advertised device that has both
 * a uuid and a product id, it asks the SDK for the product's name and icon, then emits a
 * TUYA_BLE_SCAN_DEVICE_FOUND event carrying the device's map. Results reach JavaScript
 * asynchronously, one at a time, after startSingleScan has returned. The emitter is looked up once
 * and reused.
 */
package net.elvazo.ElvaZo.tuya.activator;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.tuya.smart.android.ble.api.LeScanSetting;
import com.tuya.smart.android.ble.api.ScanDeviceBean;
import com.tuya.smart.android.ble.api.ScanType;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.ConfigProductInfoBean;
import com.tuya.smart.sdk.api.ITuyaDataCallback;

public class TuyaBLEWifiDiscoverer {
    private static final String LOG_TAG = "TuyaBLEWifiDiscoverer";

    public static final String TUYA_BLE_SCAN_DEVICE_FOUND = "TuyaBleScanDeviceFound";

    private final ReactApplicationContext reactContext;
    /**
     * Cached JavaScript event emitter, filled on first use by getEmitter.
     */
    private RCTDeviceEventEmitter _emitter;

    public TuyaBLEWifiDiscoverer(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    public void startSingleScan(int timeoutInMilliseconds) {
        Log.i(LOG_TAG, String.format("Staring single LE scan with timeout in milliseconds %s", timeoutInMilliseconds));
        // A single scan bounded by the caller's timeout: for example, 10000 ends the scan after
        // ten seconds unless stopScan ends it first.
        LeScanSetting setting = new LeScanSetting.Builder().setTimeout(timeoutInMilliseconds).addScanType(ScanType.SINGLE).build();
        // The emitter is fetched before the scan starts, so every callback shares the same
        // instance.
        final RCTDeviceEventEmitter emitter = this.getEmitter();
        TuyaHomeSdk.getBleOperator().startLeScan(setting, (ScanDeviceBean scanDevice) -> {
            Log.i(LOG_TAG, "Found LE device " + scanDevice.getUuid());
            // A device without a uuid or product id cannot be looked up, so it is dropped without
            // any event.
            if (scanDevice.getUuid() == null || scanDevice.getProductId() == null) {
                return;
            }
            final TuyaLeScanDevice tuyaScanDevice = new TuyaLeScanDevice(scanDevice);
            TuyaHomeSdk.getActivatorInstance().getActivatorDeviceInfo(
                    scanDevice.getProductId(),
                    scanDevice.getUuid(),
                    scanDevice.getMac(),
                    new ITuyaDataCallback<ConfigProductInfoBean>() {

                        @Override
                        public void onSuccess(ConfigProductInfoBean result) {
                            // Success to get bluetooth device info
                            Log.i(LOG_TAG, "Retrieved activator device info");
                            tuyaScanDevice.setName(result.getName());
                            tuyaScanDevice.setIcon(result.getIcon());
                            // The event is emitted only after the info lookup succeeds, so a
                            // device whose lookup fails is never reported to JavaScript.
                            emitter.emit(TuyaBLEWifiDiscoverer.TUYA_BLE_SCAN_DEVICE_FOUND, tuyaScanDevice.toWritableMap());
                        }

                        @Override
                        public void onError(String errorCode, String errorMsg) {
                            // Failure to get bluetooth device info
                            Log.i(LOG_TAG, String.format("Failed to retrieve activator device info with code %s: %s", errorCode, errorMsg));
                        }
                    });
        });
    }

    /**
     * Ends a scan started by startSingleScan before its timeout.
     */
    public void stopScan() {
        TuyaHomeSdk.getBleOperator().stopLeScan();
    }

    private RCTDeviceEventEmitter getEmitter() {
        if (_emitter == null) {
            _emitter = this.reactContext.getJSModule(RCTDeviceEventEmitter.class);
        }

        return _emitter;
    }
}
