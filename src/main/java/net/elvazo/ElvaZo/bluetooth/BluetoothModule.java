/*
 * Exposes BLE to JS as a React Native module. start wires adapter-state events, startScan and
 * stopScan drive the Scanner, and the connection calls create or forward to the current Device.
 * Every promise-taking method rejects with any exception thrown synchronously, while Device
 * settles the rest later through its operation queue. getConstants shares the event names with JS.
 */
package net.elvazo.ElvaZo.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Bridge over one BLE scanner and one current Device. Each connect ends the link of the Device it
 * replaces, and later calls act on the new one.
 */
public class BluetoothModule extends ReactContextBaseJavaModule {
    /**
     * Guards start so that repeated calls don't subscribe a second AdapterStateEmitter and send
     * each event twice.
     */
    private boolean started = false;
    private final ReactApplicationContext reactContext;
    /**
     * Taken from the application context and shared with the adapter listener, the scanner and
     * each connect's remote-device lookup.
     */
    private final BluetoothManager bluetoothManager;

    private final AdapterStateListener adapterStateListener;

    private final Scanner scanner;
    /**
     * Null until the first connect, so the other connection methods then throw
     * NullPointerException, which their catch turns into a rejection.
     */
    private Device device;

    public BluetoothModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        bluetoothManager = (BluetoothManager) reactContext.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        adapterStateListener = new AdapterStateListener(reactContext, bluetoothManager);
        scanner = new Scanner(reactContext, bluetoothManager);
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // Lets JS subscribe with the same strings the Java side emits, so each name is defined in
        // one place.
        constants.put("STATE_CHANGE_EVENT", AdapterStateEmitter.STATE_CHANGE);
        constants.put("DEVICE_SCAN_EVENT", Scanner.DEVICE_SCAN);
        constants.put("DISCONNECTED_EVENT", Device.DISCONNECTED_EVENT);
        constants.put("VALUE_CHANGE_EVENT", Device.VALUE_CHANGE_EVENT);
        return constants;
    }

    @Override
    public String getName() {
        return "ElvazoBluetooth";
    }

    @ReactMethod
    public void start(Promise promise) {
        if (started) {
            // Already started
            promise.resolve(null);
            return;
        }

        adapterStateListener.start();
        // From here on, each adapter change reaches JS as a state-change event.
        adapterStateListener.subscribe(new AdapterStateEmitter(reactContext));
        started = true;

        promise.resolve(null);
    }

    @ReactMethod
    public void emitState() {
        adapterStateListener.emit();
    }

    @ReactMethod
    public void startScan(ReadableArray serviceUuidsArray, Promise promise) {
        try {
            ArrayList<String> serviceUuids = new ArrayList<>();
            for (int i = 0; i < serviceUuidsArray.size(); i++) {
                serviceUuids.add(serviceUuidsArray.getString(i));
            }

            // An invalid UUID string throws here, and so does starting while Bluetooth is off;
            // either way the promise is rejected instead of resolved.
            scanner.start(serviceUuids);

            promise.resolve(null);
        } catch (Exception error) {
            promise.reject(error);
        }
    }

    @ReactMethod
    public void stopScan() {
        // Takes no promise and does nothing if no scan was ever started.
        scanner.stop();
    }

    @ReactMethod
    public void connect(String address, boolean connectInBackground, Promise promise) {
        try {
            BluetoothAdapter adapter = bluetoothManager.getAdapter();
            // getRemoteDevice throws for a malformed address, and the catch rejects with that
            // error.
            BluetoothDevice btDevice = adapter.getRemoteDevice(address);

            // A fresh Device is made per connect, so later calls target the most recent address. The
            // one it replaces is closed first, so its link and adapter subscription don't leak.
            if (device != null) device.close();
            device = new Device(reactContext, adapterStateListener, btDevice);
            device.connect(connectInBackground, promise);
        } catch (Exception err) {
            promise.reject(err);
        }
    }

    @ReactMethod
    public void disconnect(Promise promise) {
        try {

            // Device resolves the promise once the link is down; the catch only covers synchronous
            // failures such as having no Device yet.
            device.disconnect(promise);
        } catch (Exception err) {
            promise.reject(err);
        }
    }

    @ReactMethod
    public void discover(Promise promise) {
        try {
            device.discover(promise);
        } catch (Exception err) {
            promise.reject(err);
        }
    }

    @ReactMethod
    public void rssi(Promise promise) {
        try {
            device.rssi(promise);
        } catch (Exception err) {
            promise.reject(err);
        }
    }

    @ReactMethod
    public void read(String service, String characteristic, Promise promise) {
        try {
            device.read(service, characteristic, promise);
        } catch (Exception err) {
            promise.reject(err);
        }
    }

    @ReactMethod
    public void write(String service, String characteristic, String value, Promise promise) {
        try {
            device.write(service, characteristic, value, promise);
        } catch (Exception err) {
            promise.reject(err);
        }
    }

    @ReactMethod
    public void subscribe(String service, String characteristic, Promise promise) {
        try {
            device.subscribe(service, characteristic, promise);
        } catch (Exception err) {
            promise.reject(err);
        }
    }

    @ReactMethod
    public void unsubscribe(String service, String characteristic, Promise promise) {
        try {
            device.unsubscribe(service, characteristic, promise);
        } catch (Exception err) {
            promise.reject(err);
        }
    }

    /**
     * Left empty because events go out through RCTDeviceEventEmitter whatever the listener count;
     * they exist for NativeEventEmitter on the JS side, which calls them.
     */
    @ReactMethod
    public void addListener(String eventType) {
    }

    @ReactMethod
    public void removeListeners(Integer count) {
    }
}
