/*
 * Tests the gateway-provisioning module: Wi-Fi scans reported as events, the active network, BLE
 * gateway scans, connecting to a gateway, and sending Wi-Fi credentials with progress events.
 * setUp gives each test a fresh host, an enabled adapter and a Wi-Fi scan list mixing a duplicate
 * name, an empty name, a gateway and an ordinary network. connect() brings a link up with chosen
 * services and then polls with await(), because that connect may settle off the test thread.
 */
package net.elvazo.ElvaZo.espressif;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;

import net.elvazo.ElvaZo.ReactHost;
import net.elvazo.ElvaZo.ReactHost.Call;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadow.api.Shadow.extract;

@RunWith(RobolectricTestRunner.class)
public class ESPModuleTest {
    private static final String GATEWAY = "24:0A:C4:00:00:01";
    /**
     * The service the gateway must offer: connect resolves only when the link exposes it.
     */
    private static final String PRIMARY_SERVICE = "021a9004-0382-4aea-bff4-6b3f1c5adfb4";

    private ReactHost host;
    private ESPModule esp;
    private BluetoothAdapter adapter;
    private WifiManager wifi;

    @Before
    public void setUp() {
        host = new ReactHost();
        esp = host.module("ElvazoESP");
        adapter = ((BluetoothManager) host.app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Five results: "Home" twice at -40 and -70, an empty name, a gateway name and "Cafe". The
        // scan test expects each kept name once.
        shadowOf(wifi).setScanResults(Arrays.asList(
                network("Home", -40, "[WPA2-PSK-CCMP][ESS]"),
                network("Home", -70, "[WPA2-PSK-CCMP][ESS]"),
                network("", -50, "[ESS]"),
                network("Elvazo Pro 0001", -30, "[ESS]"),
                network("Cafe", -60, "[ESS]")));
    }

    /**
     * Fully qualified because the BLE ScanResult is imported under the short name.
     */
    private static android.net.wifi.ScanResult network(String ssid, int rssi, String capabilities) {
        android.net.wifi.ScanResult result = new android.net.wifi.ScanResult();
        result.SSID = ssid;
        result.level = rssi;
        result.capabilities = capabilities;
        return result;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** Connects to the gateway, which offers the given services once the link is up. */
    private Call connect(String proofOfPossession, BluetoothGattService... services) throws InterruptedException {
        Call connect = new Call();
        esp.connect(GATEWAY, PRIMARY_SERVICE, proofOfPossession, connect);
        List<BluetoothGatt> links = shadowOf(adapter.getRemoteDevice(GATEWAY)).getBluetoothGatts();
        // The last GATT on the device is the link this connect opened, since earlier connects in
        // the same test appended theirs first.
        BluetoothGatt gatt = links.get(links.size() - 1);
        // Services are added before the link is reported up, so the connect can find them; passing
        // none makes it fail.
        for (BluetoothGattService service : services) shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(GATEWAY);
        // Waits up to five seconds for the outcome.
        return connect.await();
    }

    private static BluetoothGattService primaryService() {
        return new BluetoothGattService(UUID.fromString(PRIMARY_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    @Test
    public void scanWifiListsEachNameOnceWithoutGateways() {
        esp.scanWifi(new Call());
        // A single event holds the whole list. The duplicate "Home" keeps its -40 entry, not the
        // -70 one; the empty name and the gateway are dropped; the order follows the scan results.
        assertEquals(Arrays.asList(Arrays.asList(map("name", "Home", "rssi", -40.0), map("name", "Cafe", "rssi", -60.0))),
                host.events(WiFiScanListener.WIFI_SCAN_LIST_RECEIVED));

        // When starting the scan fails, a single fail event is sent instead of a list.
        shadowOf(wifi).setStartScanSucceeds(false);
        esp.scanWifi(new Call());
        assertEquals(1, host.events(WiFiScanListener.WIFI_SCAN_FAIL).size());
    }

    @Test
    public void getActiveNetworkGivesTheConnectedWifiOrNull() {
        Call none = new Call();
        esp.getActiveNetwork(none);
        assertNull(none.value());

        Call active = new Call();
        host.joinWifi("Home", -55);
        esp.getActiveNetwork(active);
        // Joined before and after the call, so both a direct read and a callback registered by the
        // call see the network; the level comes back as the double -55.0.
        host.joinWifi("Home", -55);
        assertEquals(map("name", "Home", "rssi", -55.0), active.value());
    }

    @Test
    public void scanBleReportsOnlyGatewaysThenCompletesAndReportsFailures() {
        esp.scanBle(new Call());
        ShadowBluetoothLeScanner scanner = extract(adapter.getBluetoothLeScanner());
        ScanCallback callback = scanner.getActiveScans().get(0).scanCallback();
        // Advertisement: flags, then a 16-bit service UUID 0xFFFF; the second gateway's has flags only.
        ScanRecord record = ScanRecord.parseFromBytes(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xFF, (byte) 0xFF});
        // Four devices: two with gateway names, one other and one unnamed. The third and fourth
        // carry the same advertised UUID as the first but are not reported, so the filter goes by
        // name, not by UUID.
        String[] names = {"Elvazo Pro 0001", "Elvazo(Hub)", "Other", null};
        for (int i = 0; i < names.length; i++) {
            // Addresses end in 0 to 3 by index and rssi runs -50 to -53, so each event can be
            // matched to its device.
            BluetoothDevice device = adapter.getRemoteDevice("24:0A:C4:00:00:1" + i);
            shadowOf(device).setName(names[i]);
            callback.onScanResult(1, new ScanResult(device, i == 1 ? ScanRecord.parseFromBytes(new byte[]{2, 0x01, 0x06}) : record, -50 - i, 0));
        }
        List<String> uuids = Arrays.asList("0000ffff-0000-1000-8000-00805f9b34fb");
        // Each found gateway is reported with state 1. The second lists no service UUIDs because
        // its advertisement has flags only.
        assertEquals(Arrays.asList(
                map("state", 1.0, "address", "24:0A:C4:00:00:10", "name", "Elvazo Pro 0001", "serviceUuids", uuids, "rssi", -50.0),
                map("state", 1.0, "address", "24:0A:C4:00:00:11", "name", "Elvazo(Hub)", "serviceUuids", Arrays.asList(), "rssi", -51.0)),
                host.events(BleListener.BLE_GATEWAY_SCAN));

        // Advancing the main looper ten seconds ends the scan: a state 2 event follows the two
        // found ones, and no scan stays active.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(map("state", 2.0), host.events(BleListener.BLE_GATEWAY_SCAN).get(2));
        assertTrue(scanner.getActiveScans().isEmpty());

        esp.scanBle(new Call());
        // A scan failure is reported as state 0 in the next event, the fourth.
        scanner.getActiveScans().get(0).scanCallback().onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
        assertEquals(0.0, host.<Map<String, Object>>events(BleListener.BLE_GATEWAY_SCAN).get(3).get("state"));

        Call stop = new Call();
        // stopScanBle resolves here, after the failed scan.
        esp.stopScanBle(stop);
        stop.value();

        // With the adapter off and background scanning unavailable, the scan cannot start, and the
        // fifth event carries state 0 and an error text.
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        esp.scanBle(new Call());
        assertEquals(map("state", 0.0, "error", "Failed to start scan"), host.events(BleListener.BLE_GATEWAY_SCAN).get(4));
    }

    @Test
    public void connectSettlesWithTheConnectionAndDisconnects() throws InterruptedException {
        // With no services offered, the link lacks the primary service and connect rejects; with
        // it, connect resolves.
        assertTrue(connect("abcd1234").error().contains("Failed to connect"));
        connect("abcd1234", primaryService()).value();

        Call disconnect = new Call();
        esp.disconnect(disconnect);
        disconnect.value();

        Call malformed = new Call();
        // An invalid address is reported through the promise as a rejection.
        esp.connect("not an address", PRIMARY_SERVICE, "abcd1234", malformed);
        malformed.error();
    }

    @Test
    public void provisionReportsProgressAndEachFailure() throws InterruptedException {
        Call unconnected = new Call();
        // Provisioning before any connection rejects the promise.
        esp.provision("Home", "secret", unconnected);
        unconnected.error();

        // Connecting with an empty proof of possession still succeeds.
        connect("", primaryService()).value();
        esp.provision("Home", "secret", new Call());
        // This is event 0, so the rejected call above emitted none; with the empty proof,
        // provisioning reports state 0 first.
        assertEquals(0.0, host.<Map<String, Object>>events(ProvisionListener.WIFI_PROVISION).get(0).get("state"));

        // Three runs over a new connection: the matching network steps through states 1, 2 and 3;
        // an unknown name fails with NETWORK_NOT_FOUND after 1 and 2; an empty password fails with
        // AUTH_FAILED after 1 and 2.
        connect("abcd1234", primaryService()).value();
        esp.provision("Home", "secret", new Call());
        esp.provision("Nowhere", "secret", new Call());
        esp.provision("Home", "", new Call());
        List<Object> states = new ArrayList<>();
        for (Map<String, Object> event : host.<Map<String, Object>>events(ProvisionListener.WIFI_PROVISION)) {
            // Each event counts as its error when it has one, otherwise as its state.
            states.add(event.get("error") != null ? event.get("error") : event.get("state"));
        }
        // states.get(0) repeats the first run's own value, so only the later entries are fixed by
        // this assertion.
        assertEquals(Arrays.asList(states.get(0), 1.0, 2.0, 3.0, 1.0, 2.0, "NETWORK_NOT_FOUND", 1.0, 2.0, "AUTH_FAILED"), states);
    }
}
