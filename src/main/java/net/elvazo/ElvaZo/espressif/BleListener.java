/*
 * Forwards BLE scan callbacks from the Espressif provisioning library to JavaScript. Every event
 * goes out under the single name BLE_GATEWAY_SCAN and carries a numeric state that tells the
 * events apart. Scan failures, found peripherals and scan completion each build their payload
 * through EventBuilder. A found peripheral must pass a name filter before it is emitted, so only
 * matching gateways reach JavaScript. ESPModule.scanBle creates a new instance for each scan, and
 * each instance fetches its emitter once, in the constructor.
 */
package net.elvazo.ElvaZo.espressif;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

import com.espressif.provisioning.listeners.BleScanListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import net.elvazo.ElvaZo.helpers.Event.EventBuilder;

public class BleListener implements BleScanListener {
    public static final String BLE_GATEWAY_SCAN = "ElvazoBleGatewayScan";

    /**
     * These state codes are the contract with JavaScript, so changing a value breaks the listener
     * on the other side. Both scanStartFailed and onFailure report state 0 and differ only in
     * their error text.
     */
    private final static Integer BLE_GATEWAY_SCAN_FAIL = 0;
    private final static Integer BLE_GATEWAY_PERIPHERAL_FOUND = 1;
    private final static Integer BLE_GATEWAY_SCAN_COMPLETE = 2;

    private final RCTDeviceEventEmitter emitter;

    public BleListener(ReactApplicationContext reactContext) {
        emitter = reactContext.getJSModule(RCTDeviceEventEmitter.class);
    }

    @Override
    public void scanStartFailed() {
        emitter.emit(
                BLE_GATEWAY_SCAN,
                EventBuilder.newBuilder()
                        .withState(BLE_GATEWAY_SCAN_FAIL)
                        .withError("Failed to start scan")
                        .build());
    }

    @Override
    public void onPeripheralFound(BluetoothDevice bluetoothDevice, ScanResult scanResult) {
        // Devices that fail the filter are dropped without any event, so a scan can complete
        // without a single found event. For example, "Elvazo(12)" passes, but "ElvazoPro" without
        // the space does not.
        if (!isValidElvazoProGateway(bluetoothDevice)) {
            return;
        }

        emitter.emit(
                BLE_GATEWAY_SCAN,
                EventBuilder.newBuilder()
                        .withState(BLE_GATEWAY_PERIPHERAL_FOUND)
                        .withBleDevice(bluetoothDevice, scanResult)
                        .build());
    }

    @Override
    public void scanCompleted() {
        emitter.emit(
                BLE_GATEWAY_SCAN,
                EventBuilder.newBuilder().withState(BLE_GATEWAY_SCAN_COMPLETE).build());
    }

    @Override
    public void onFailure(Exception e) {
        // e.getMessage() may be null for some exceptions, and it is passed to withError exactly as
        // returned.
        emitter.emit(
                BLE_GATEWAY_SCAN,
                EventBuilder.newBuilder().withState(BLE_GATEWAY_SCAN_FAIL).withError(e.getMessage()).build());
    }

    /**
     * A null device or a null name counts as no match. Matching is by name prefix only, either
     * "Elvazo Pro" or "Elvazo(".
     */
    private boolean isValidElvazoProGateway(BluetoothDevice bluetoothDevice) {
        return (
        bluetoothDevice != null &&
            bluetoothDevice.getName() != null &&
            (bluetoothDevice.getName().startsWith("Elvazo Pro") || bluetoothDevice.getName().startsWith("Elvazo("))
        );
    }
}
