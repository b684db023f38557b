/*
 * Drives one GATT connection to a single remote device and turns Android's callback API into
 * promises. Each request is pushed on an OperationQueue whose head is the one in flight, and the
 * matching Gatt callback settles that head through operations.callback, which starts the next.
 * Connection state flows through onConnectionStateChange, called both by the system and by this
 * class, into onConnected or onDisconnected. onDisconnected closes gatt, fails every queued
 * request and drops the adapter subscription taken in connect. Characteristic notifications bypass
 * the queue and go straight to JS as value-change events.
 */
package net.elvazo.ElvaZo.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.reflect.Method;
import java.util.UUID;

public class Device extends BluetoothGattCallback implements AdapterStateListener.Subscriber {
    static final String DISCONNECTED_EVENT = "ElvazoBluetoothDisconnected";
    static final String VALUE_CHANGE_EVENT = "ElvazoBluetoothValueChange";

    private static final String LOG_TAG = "ElvazoBluetooth";
    /**
     * The descriptor setNotify writes to switch a characteristic's notifications; a characteristic
     * without it can't be subscribed.
     */
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // Custom statuses reported when a pending connection is cancelled
    // or when the adapter is turned off
    private static final int PENDING_CONNECTION_CANCELLED = 111;
    /**
     * Neither custom status equals GATT_SUCCESS, so passing either to onConnectionStateChange
     * reaches onDisconnected, and the status appears in the rejection message.
     */
    private static final int ADAPTER_DISABLED = 112;

    private final ReactApplicationContext reactContext;
    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter;

    private final AdapterStateListener adapterStateListener;

    private final BluetoothDevice device;
    /**
     * Only the head has been sent to the Bluetooth stack; the rest wait for its callback.
     */
    private final OperationQueue operations = new OperationQueue();

    /**
     * Set when the connect step runs and cleared by onDisconnected; null means no open client.
     */
    private BluetoothGatt gatt;
    /**
     * True only between a successful STATE_CONNECTED and onDisconnected, so a connection still
     * being set up leaves it false.
     */
    private boolean isConnected = false;
    /**
     * Kept apart from the queue so that the failAll in disconnect doesn't reject it;
     * onDisconnected resolves it.
     */
    private Promise expectedDisconnect;

    public Device(ReactApplicationContext reactContext, AdapterStateListener adapterStateListener, BluetoothDevice device) {
        this.reactContext = reactContext;
        this.emitter = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        this.adapterStateListener = adapterStateListener;
        this.device = device;
    }

    public void connect(boolean connectInBackground, Promise promise) {
        if (isConnected) {
            promise.reject(new Exception("Already connected"));
            return;
        }
        // cancel any pending operations and notify their callers
        operations.failAll(new Exception("Connect was called"));

        // Subscribed before connecting so that the adapter being switched off during setup is also
        // handled.
        adapterStateListener.subscribe(this);

        // Example: connectInBackground true on a device whose type is still unknown gives
        // autoConnect false, a direct attempt.
        boolean autoConnect = connectInBackground && device.getType() != BluetoothDevice.DEVICE_TYPE_UNKNOWN;
        operations.push(promise, () -> gatt = device.connectGatt(reactContext, autoConnect, this, BluetoothDevice.TRANSPORT_LE));
    }

    public void disconnect(Promise promise) {
        operations.failAll(new Exception("Disconnect was called"));
        try {
            // resolved once the disconnection has been handled
            expectedDisconnect = promise;
            // With gatt null (never connected or already closed) this throws, and the catch
            // rejects the promise.
            gatt.disconnect();
            if (!isConnected)
                // no state change will be reported for a connection that never completed, so report it here
                onConnectionStateChange(gatt, PENDING_CONNECTION_CANCELLED, BluetoothProfile.STATE_DISCONNECTED);
        } catch (Exception err) {
            expectedDisconnect.reject(err);
        }
    }

    /**
     * Ends the link at once, as a cancelled connection, when a newer connect replaces this Device.
     */
    void close() {
        if (gatt != null) gatt.disconnect();
        // A null gatt makes onDisconnected return early, so closing an unconnected or already
        // closed Device has no effect.
        onConnectionStateChange(gatt, PENDING_CONNECTION_CANCELLED, BluetoothProfile.STATE_DISCONNECTED);
    }

    public void discover(Promise promise) {
        operations.push(promise, () -> {
            // A false return means the request was never sent and no callback will follow;
            // throwing lets runNext reject this promise and move on.
            if (!gatt.discoverServices()) throw new Exception("Discovery failed");
        });
    }

    public void rssi(Promise promise) {
        operations.push(promise, () -> {
            if (!gatt.readRemoteRssi()) throw new Exception("RSSI failed");
        });
    }

    public void read(String service, String characteristic, Promise promise) {
        operations.push(promise, () -> {
            BluetoothGattCharacteristic ch = getCharacteristic(service, characteristic);
            if (!gatt.readCharacteristic(ch)) throw new Exception("Read failed");
        });
    }

    public void write(String service, String characteristic, String value, Promise promise) {
        operations.push(promise, () -> {
            BluetoothGattCharacteristic ch = getCharacteristic(service, characteristic);
            // JS sends Base64 text, which Value.fromApp decodes into the bytes written.
            ch.setValue(Value.fromApp(value));
            // The default type asks for a write with response, so onCharacteristicWrite arrives to
            // settle this operation.
            ch.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            if (!gatt.writeCharacteristic(ch)) throw new Exception("Write failed to start");
        });
    }

    public void subscribe(String service, String characteristic, Promise promise) {
        // Stays at the head until onDescriptorWrite reports the descriptor write that setNotify
        // starts.
        operations.push(promise, () -> setNotify(service, characteristic, true));
    }

    public void unsubscribe(String service, String characteristic, Promise promise) {
        operations.push(promise, () -> {
            setNotify(service, characteristic, false);
        });
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.i(LOG_TAG, "Connection state changed. status=" + status + " newState=" + newState);
        // Both checks run. Success with STATE_CONNECTED calls only onConnected, while any other
        // status calls onDisconnected even when connected; close's status 111 with
        // STATE_DISCONNECTED, for example, reaches onDisconnected.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED)
            onConnected();

        if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS)
            onDisconnected(status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Resolves a pending discover with null; the services stay cached in gatt for
        // getCharacteristic.
        operations.callback(() -> {
            if (status != BluetoothGatt.GATT_SUCCESS)
                throw new Exception("Service discovery failed (status=" + status + ")");
            return null;
        });
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        operations.callback(() -> {
            if (status != BluetoothGatt.GATT_SUCCESS)
                throw new Exception("Error reading " + characteristic.getUuid() + " status=" + status);

            return Value.toApp(characteristic.getValue());
        });
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        operations.callback(() -> {
            if (status != BluetoothGatt.GATT_SUCCESS)
                throw new Exception("Error writing " + characteristic.getValue() + " to " + characteristic.getUuid() + " status=" + status);
            return null;
        });
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Notifications are unsolicited, so they leave the queue untouched, and the payload names
        // the service and characteristic so JS can tell streams apart.
        WritableMap map = Arguments.createMap();
        map.putString("service", characteristic.getService().getUuid().toString());
        map.putString("characteristic", characteristic.getUuid().toString());
        map.putString("value", Value.toApp(characteristic.getValue()));

        emitter.emit(VALUE_CHANGE_EVENT, map);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        operations.callback(() -> {
            if (status != BluetoothGatt.GATT_SUCCESS)
                throw new Exception("Error writing descriptor " + descriptor.getValue() + " to " + descriptor.getUuid() + " status=" + status);
            return null;
        });
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        operations.callback(() -> {
            if (status != BluetoothGatt.GATT_SUCCESS)
                throw new Exception("Error reading RSSI status=" + status);
            // The rssi promise resolves with the signal strength as a number.
            return rssi;
        });
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
    }

    @Override
    public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
    }

    @Override
    public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
    }

    @Override
    public void onAdapterStateChanged(boolean isAdapterEnabled) {
        Log.i(LOG_TAG, "Adapter state changed. isEnabled=" + isAdapterEnabled + " isConnected=" + isConnected);

        // Switching on needs no action; switching off ends the link as a disconnection with status
        // 112.
        if (isAdapterEnabled) return;
        onConnectionStateChange(gatt, ADAPTER_DISABLED, BluetoothProfile.STATE_DISCONNECTED);
    }

    private void onConnected() {
        // Set before the connect promise resolves, so a connect from JS right after it is refused.
        isConnected = true;
        // The head here is the connect operation; its result carries the address, the name and the
        // numeric bond state as a string.
        operations.callback(() -> {
            WritableMap params = Arguments.createMap();
            params.putString("id", device.getAddress());
            params.putString("name", device.getName());
            params.putString("bondState", String.valueOf(device.getBondState()));
            return params;
        });
    }

    private synchronized void onDisconnected(int status, int newState) {
        // gatt doubles as the closed flag: the first report closes and clears it, so later reports
        // from the system, close or the adapter listener stop here.
        if (gatt == null) return;

        isConnected = false;
        gatt.close();
        gatt = null;

        if (expectedDisconnect != null) {
            expectedDisconnect.resolve(null);
            expectedDisconnect = null;
        }

        emitter.emit(DISCONNECTED_EVENT, null);
        // Each waiting request, including an unfinished connect, is rejected with the status,
        // state and bond state.
        operations.failAll(new Exception("Disconnected (status=" + status + ", newState=" + newState + ", bondState=" + device.getBondState() + ")"));

        adapterStateListener.unsubscribe(this);
    }

    private BluetoothGattCharacteristic getCharacteristic(String serviceUuid, String characteristicUuid) throws Exception {
        // A missing service or characteristic may come from a stale cache, so the cache is cleared
        // before throwing, which rejects the caller's operation.
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
        if (service == null) {
            clearServicesCache();
            throw new Exception("Service " + serviceUuid + " not found");
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characteristicUuid));
        if (characteristic == null) {
            clearServicesCache();
            throw new Exception("Characteristic " + characteristicUuid + " not found for " + serviceUuid);
        }
        return characteristic;
    }

    public void setNotify(String serviceUuid, String characteristicUuid, boolean enable) throws Exception {
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUuid, characteristicUuid);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_DESCRIPTOR);
        if (descriptor == null) throw new Exception("No CCC descriptor for " + characteristic.getUuid());
        // Enables delivery on this side; the descriptor write below asks the peripheral to send.
        if (!gatt.setCharacteristicNotification(characteristic, enable))
            throw new Exception("setCharacteristicNotification failed for " + characteristicUuid + " enable=" + enable);
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(descriptor))
            throw new Exception("Failed to write CCC descriptor for " + characteristic.getUuid());
    }

    // Clears the cached GATT services through the hidden refresh method, then waits
    private void clearServicesCache() throws InterruptedException {
        Method refresh;
        try {
            // refresh is not public API, so it is found by reflection; any failure is only logged
            // and the wait still happens.
            refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                refresh.invoke(gatt);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to invoke refresh method: " + e.toString());
        }
        // This runs inside the queue's synchronized runNext, so other queue calls wait the five
        // seconds too.
        Thread.sleep(5000);
    }
}
