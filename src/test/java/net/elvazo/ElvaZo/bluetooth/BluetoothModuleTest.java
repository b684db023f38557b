/*
 * Exercises the Bluetooth module through ReactHost and Robolectric's Bluetooth shadows: adapter
 * state events, LE scans with service filters, connecting and disconnecting, and GATT operations.
 * Every test starts with a new host and an enabled adapter. Calls on the peripheral are queued, so
 * a call made before the link is up waits behind the connect. It then runs once the link comes up,
 * or is rejected when the adapter turns off. connect() brings a link up by hand through the shadow
 * GATT, so calls after it run at once.
 */
package net.elvazo.ElvaZo.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;

import net.elvazo.ElvaZo.ReactHost;
import net.elvazo.ElvaZo.ReactHost.Call;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadow.api.Shadow.extract;

@RunWith(RobolectricTestRunner.class)
public class BluetoothModuleTest {
    private static final String ADDRESS = "11:22:33:44:55:66";
    /**
     * Full 128-bit UUID strings, the form the scan filters and GATT lookups in these tests
     * receive.
     */
    private static final String SERVICE = "0000180d-0000-1000-8000-00805f9b34fb";
    private static final String CHARACTERISTIC = "00002a37-0000-1000-8000-00805f9b34fb";

    private ReactHost host;
    private BluetoothModule bluetooth;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        host = new ReactHost();
        bluetooth = host.module("ElvazoBluetooth");
        adapter = ((BluetoothManager) host.app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Enabled by default so calls that need a powered adapter can run; tests that need it off
        // use turnAdapter.
        shadowOf(adapter).setEnabled(true);
    }

    private void turnAdapter(boolean on) {
        shadowOf(adapter).setEnabled(on);
        // The broadcast carries the settled state that matches the shadow's new flag. Both are set
        // because emitState reads the adapter while the listener reacts to the broadcast's extra.
        host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        // Broadcasts are delivered on the main looper, so without idle() no receiver would have
        // run by the time turnAdapter returns.
        ReactHost.idle();
    }

    private static Map<String, Object> state(boolean isEnabled) {
        Map<String, Object> state = new HashMap<>();
        state.put("isEnabled", isEnabled);
        // Every expected state in these tests has isAuthorized true; only isEnabled varies.
        state.put("isAuthorized", true);
        return state;
    }

    /** Connects to ADDRESS and answers the link coming up; gives the link. */
    private ShadowBluetoothGatt connect() {
        Call connect = new Call();
        bluetooth.connect(ADDRESS, false, connect);
        // The shadow device keeps every GATT opened on it. The last one belongs to this connect,
        // because earlier connects in the same test appended theirs before it.
        List<BluetoothGatt> links = shadowOf(adapter.getRemoteDevice(ADDRESS)).getBluetoothGatts();
        BluetoothGatt gatt = links.get(links.size() - 1);
        // Reporting the link as connected lets the pending connect resolve. value() is read
        // without await(), so it must settle on this thread.
        shadowOf(gatt).notifyConnection(ADDRESS);
        assertEquals(ADDRESS, connect.<Map<String, Object>>value().get("id"));
        return shadowOf(gatt);
    }

    @Test
    public void startEmitsAdapterStateChangesOnceAndEmitStateTellsTheCurrentOne() {
        // Started twice: each adapter change below must still give a single event, so the second
        // start must not add a second listener.
        bluetooth.start(new Call());
        bluetooth.start(new Call());

        turnAdapter(false);
        turnAdapter(true);
        bluetooth.emitState();

        // Two broadcasts give two events, and emitState adds a third with the current state, true.
        // A listener added twice would have doubled the first two.
        assertEquals(Arrays.asList(state(false), state(true), state(true)), host.events(AdapterStateEmitter.STATE_CHANGE));
    }

    @Test
    public void scanFiltersByServiceUuidsEmitsResultsAndStops() {
        WritableArray uuids = Arguments.createArray();
        uuids.pushString(SERVICE);
        // Two UUIDs must give two scan filters, in the order given.
        uuids.pushString("0000180f-0000-1000-8000-00805f9b34fb");
        Call start = new Call();
        bluetooth.startScan(uuids, start);
        start.value();

        ShadowBluetoothLeScanner scanner = extract(adapter.getBluetoothLeScanner());
        ShadowBluetoothLeScanner.ScanParams scan = scanner.getActiveScans().get(0);
        assertEquals(2, scan.scanFilters().size());
        assertEquals(ParcelUuid.fromString(SERVICE), scan.scanFilters().get(0).getServiceUuid());

        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Heart rate");
        // The callback is called directly with a result at -60 and no scan record; the expected
        // event holds only id, name and rssi.
        scan.scanCallback().onScanResult(1, new ScanResult(device, null, -60, 0));
        Map<String, Object> found = new HashMap<>();
        found.put("id", ADDRESS);
        found.put("name", "Heart rate");
        // rssi arrives in the scan event as the string "-60", not a number.
        found.put("rssi", "-60");
        assertEquals(Collections.singletonList(found), host.events(Scanner.DEVICE_SCAN));

        bluetooth.stopScan();
        // stopScan takes no promise, so its effect shows only as the scanner having no active
        // scans.
        assertTrue(scanner.getActiveScans().isEmpty());

        WritableArray malformed = Arguments.createArray();
        malformed.pushString("not-a-uuid");
        Call rejected = new Call();
        // A string that is not a UUID must reject the promise rather than throw into the test.
        bluetooth.startScan(malformed, rejected);
        rejected.error();
    }

    @Test
    public void connectAndDisconnect() {
        connect();

        Call disconnect = new Call();
        bluetooth.disconnect(disconnect);
        // disconnect resolves with null and emits exactly one disconnected event.
        assertEquals(null, disconnect.value());
        assertEquals(1, host.events(Device.DISCONNECTED_EVENT).size());

        Call malformed = new Call();
        // An invalid address is reported through the promise as a rejection.
        bluetooth.connect("not an address", false, malformed);
        malformed.error();
    }

    @Test
    public void connectingAnotherPeripheralEndsThePreviousLink() {
        ShadowBluetoothGatt first = connect();
        Call second = new Call();
        // Connecting to a second address closes the first link and emits its disconnected event,
        // before the second link ever comes up.
        bluetooth.connect("66:55:44:33:22:11", false, second);
        assertTrue(first.isClosed());
        assertEquals(1, host.events(Device.DISCONNECTED_EVENT).size());
    }

    @Test
    public void adapterTurnedOffEndsTheLinkAndRejectsWhatWasQueued() {
        // The module is started so that it is listening for adapter broadcasts when the adapter
        // turns off below.
        bluetooth.start(new Call());
        // The link is not up yet, so the connect holds the queue and the discover waits behind it.
        Call connect = new Call();
        bluetooth.connect(ADDRESS, false, connect);
        Call discover = new Call();
        bluetooth.discover(discover);

        // Turning the adapter off rejects both the pending connect and the discover queued behind
        // it, and reports the dropped link once.
        turnAdapter(false);
        connect.error();
        discover.error();
        assertEquals(1, host.events(Device.DISCONNECTED_EVENT).size());

        turnAdapter(true);
        // Back on, a fresh connect succeeds, and turning the adapter off again ends that
        // established link, giving the second event.
        connect();
        turnAdapter(false);
        assertEquals(2, host.events(Device.DISCONNECTED_EVENT).size());
    }

    @Test
    public void aCallQueuedBehindOneThatFailsToStartStillSettles() {
        // The link is not up yet, so the read and the rssi wait behind the connect.
        Call connect = new Call();
        bluetooth.connect(ADDRESS, false, connect);
        Call missing = new Call();
        bluetooth.read(SERVICE, CHARACTERISTIC, missing);
        Call rssi = new Call();
        bluetooth.rssi(rssi);

        // The device's first GATT is this test's only link. Bringing it up lets the queued read
        // and rssi run in order.
        shadowOf(shadowOf(adapter.getRemoteDevice(ADDRESS)).getBluetoothGatts().get(0)).notifyConnection(ADDRESS);
        connect.value();
        // No service was added, so the read fails with a "not found" message. The rssi queued
        // after it must still resolve, so a call that fails to start cannot stall the queue.
        assertTrue(missing.error().contains("not found"));
        rssi.value();
    }

    @Test
    public void gattOperationsOnTheConnectedPeripheral() {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(CHARACTERISTIC),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        // The characteristic carries one descriptor; the subscribe and unsubscribe below succeed
        // with it in place.
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);

        Call early = new Call();
        // discover before any connect rejects rather than waiting in the queue.
        bluetooth.discover(early);
        early.error();

        ShadowBluetoothGatt gatt = connect();
        // The service is made discoverable, and notifications on the characteristic allowed, only
        // after the link is up, ahead of the discover that needs them.
        gatt.addDiscoverableService(service);
        gatt.allowCharacteristicNotification(characteristic);
        Call discover = new Call();
        bluetooth.discover(discover);
        discover.value();

        gatt.setRssi(-42);
        Call rssi = new Call();
        bluetooth.rssi(rssi);
        // rssi resolves with an Integer equal to the shadow's reading.
        assertEquals(-42, (int) rssi.<Integer>value());

        characteristic.setValue(new byte[]{1, 2});
        Call read = new Call();
        bluetooth.read(SERVICE, CHARACTERISTIC, read);
        // Reads resolve with Base64 text: the bytes {1, 2} come back as "AQI=".
        assertEquals("AQI=", read.value());

        Call write = new Call();
        bluetooth.write(SERVICE, CHARACTERISTIC, "AwQ=", write);
        write.value();
        // Writes take Base64 too: the text "AwQ=" reaches the link as the bytes {3, 4}.
        assertArrayEquals(new byte[]{3, 4}, gatt.getLatestWrittenBytes());

        Call subscribe = new Call();
        bluetooth.subscribe(SERVICE, CHARACTERISTIC, subscribe);
        subscribe.value();
        characteristic.setValue(new byte[]{5});
        // The change is delivered by calling the GATT callback directly. The event names service
        // and characteristic by UUID string and carries the new value {5} in Base64.
        gatt.getGattCallback().onCharacteristicChanged(null, characteristic);
        Map<String, Object> change = new HashMap<>();
        change.put("service", SERVICE);
        change.put("characteristic", CHARACTERISTIC);
        change.put("value", "BQ==");
        assertEquals(Collections.singletonList(change), host.events(Device.VALUE_CHANGE_EVENT));

        Call unsubscribe = new Call();
        bluetooth.unsubscribe(SERVICE, CHARACTERISTIC, unsubscribe);
        unsubscribe.value();
    }

    @Test
    public void constantsNameTheFourEvents() {
        Map<String, Object> constants = bluetooth.getConstants();
        // The four constants must name the events the other tests listen for, read here in order:
        // state, scan, disconnected and value change.
        assertEquals(Arrays.asList("ElvazoBluetoothStateChange", "ElvazoBluetoothDeviceScanned", "ElvazoBluetoothDisconnected", "ElvazoBluetoothValueChange"),
                Arrays.asList(constants.get("STATE_CHANGE_EVENT"), constants.get("DEVICE_SCAN_EVENT"), constants.get("DISCONNECTED_EVENT"), constants.get("VALUE_CHANGE_EVENT")));
    }
}
