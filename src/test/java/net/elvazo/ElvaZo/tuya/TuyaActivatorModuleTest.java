/*
 * Robolectric tests for the Bluetooth activator module, run against a fresh ReactHost in each
 * test. scan() starts a real scan and then feeds advertisements straight into the ScanCallback
 * that the module registered with the shadow LE scanner. It returns the found-device events the
 * module emitted. activate() hands one of those scanned maps to startComboActivator and advances
 * the main looper, so any delayed pairing work gets to run. Events pile up on the host under their
 * names, so each helper returns every event of its kind seen so far, not just the latest.
 */
package net.elvazo.ElvaZo.tuya;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Looper;

import net.elvazo.ElvaZo.ReactHost;
import net.elvazo.ElvaZo.ReactHost.Call;
import net.elvazo.ElvaZo.tuya.activator.TuyaActivatorModule;
import net.elvazo.ElvaZo.tuya.device.TuyaDeviceModule;
import net.elvazo.ElvaZo.tuya.home.TuyaHomeModule;
import net.elvazo.ElvaZo.tuya.util.ReactUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadow.api.Shadow.extract;

@RunWith(RobolectricTestRunner.class)
public class TuyaActivatorModuleTest {
    /**
     * The single MAC used for every simulated advertisement, so any device the module reports
     * carries it as both mac and address.
     */
    private static final String ADDRESS = "DC:23:4D:00:00:01";

    private ReactHost host;
    private TuyaActivatorModule activator;
    /**
     * Kept so the tests can reach the same shadowed LE scanner that the module uses.
     */
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        host = new ReactHost();
        activator = host.module("TuyaActivatorModule");
        adapter = ((BluetoothManager) host.app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Bluetooth is switched on because Android's getBluetoothLeScanner returns null while the
        // adapter is off.
        shadowOf(adapter).setEnabled(true);
    }

    /** An advertisement with the Tuya stand-in's service data (16-bit UUID 0xFD50), or none when null. */
    private static ScanRecord advertisement(String serviceData) {
        // A record holding only a Flags field (AD type 0x01), so it carries no service data at
        // all.
        if (serviceData == null) return ScanRecord.parseFromBytes(new byte[]{2, 0x01, 0x06});
        byte[] payload = serviceData.getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[payload.length + 4];
        // The AD length counts the type byte and the two UUID bytes as well as the text:
        // "uuid-new-1|sensor01|2|0" is 23 bytes, giving 26 here and a 27-byte record.
        bytes[0] = (byte) (payload.length + 3);
        bytes[1] = 0x16;
        // The 16-bit UUID goes low byte first, as the BLE advertising format orders it.
        bytes[2] = 0x50;
        bytes[3] = (byte) 0xFD;
        System.arraycopy(payload, 0, bytes, 4, payload.length);
        return ScanRecord.parseFromBytes(bytes);
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock so that posted and delayed work runs within the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Scans, and answers with the advertisements; gives the devices found. */
    private List<Map<String, Object>> scan(String... serviceData) {
        Call start = new Call();
        // startScan must run first so that getActiveScans() below has an entry; get(0) throws if
        // no scan was registered.
        activator.startScan(10000, start);
        start.value();
        ShadowBluetoothLeScanner scanner = extract(adapter.getBluetoothLeScanner());
        ScanCallback callback = scanner.getActiveScans().get(0).scanCallback();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        // Every advertisement comes from the same device with RSSI -50 and timestamp 0, using
        // callback type 1 (all matches). Only the service data differs between results.
        for (String data : serviceData) callback.onScanResult(1, new ScanResult(device, advertisement(data), -50, 0));
        return host.events("TuyaBleScanDeviceFound");
    }

    private List<Map<String, Object>> activate(double homeId, String ssid, Map<String, Object> scanned) {
        // homeId is narrowed from double to int, and the Wi-Fi password is always "secret".
        activator.startComboActivator((int) homeId, ssid, "secret", ReactUtil.parseToWritableMap(scanned), new Call());
        // Two seconds of looper time is the window the tests give pairing to either finish or
        // fail.
        idleFor(2);
        return host.events("TuyaBleDeviceActivated");
    }

    @Test
    public void startScanReportsDevicesOfKnownProductsAndStops() {
        // Of the five advertisements, only the first should be reported. The others have an empty
        // uuid, an empty product id, the unknown product "nope", or no service data.
        List<Map<String, Object>> found = scan("uuid-new-1|sensor01|2|0", "|sensor01|2|0", "uuid-new-2||2|0", "uuid-new-3|nope|2|0", null);

        Map<String, Object> sensor = new HashMap<>();
        sensor.put("id", "uuid-new-1");
        sensor.put("mac", ADDRESS);
        sensor.put("address", ADDRESS);
        // The name and iconUrl are not in the advertisement, so the module is expected to look
        // them up from the product id sensor01.
        sensor.put("name", "Temperature and Humidity Sensor");
        sensor.put("iconUrl", "icons/sensor.png");
        // Numbers come back as doubles: the "2" and "0" fields of the advertisement become 2.0 and
        // 0.0.
        sensor.put("deviceType", 2.0);
        sensor.put("uuid", "uuid-new-1");
        sensor.put("productId", "sensor01");
        sensor.put("flag", 0.0);
        assertEquals(Collections.singletonList(sensor), found);

        activator.stopScan(new Call());
        // stopScan is expected to leave no scan registered with the scanner.
        assertTrue(((ShadowBluetoothLeScanner) extract(adapter.getBluetoothLeScanner())).getActiveScans().isEmpty());
    }

    @Test
    public void startComboActivatorAddsTheDeviceToTheHome() {
        Map<String, Object> scanned = scan("uuid-new-1|sensor01|2|0").get(0);
        ((TuyaHomeModule) host.module("TuyaHomeModule")).registerHomeListeners(1001, new Call());

        // The home listener is registered before activation so that the DEVICE_ADDED change event
        // is captured.
        List<Map<String, Object>> activated = activate(1001, "Home", scanned);

        assertEquals(1, activated.size());
        Map<String, Object> device = activated.get(0);
        assertEquals(Arrays.asList("uuid-new-1", "Temperature and Humidity Sensor", "icons/sensor.png", true),
                Arrays.asList(device.get("uuid"), device.get("name"), device.get("iconUrl"), device.get("isOnline")));
        Call inCloud = new Call();
        ((TuyaDeviceModule) host.module("TuyaDeviceModule")).getDevice((String) device.get("deviceId"), inCloud);
        // Reading value() means getDevice must succeed for the new deviceId, so the device now
        // exists beyond the event.
        inCloud.value();
        assertEquals("DEVICE_ADDED", host.<Map<String, Object>>events("TuyaHomeChangeEvent").get(0).get("event"));
    }

    @Test
    public void startComboActivatorReportsAnUnknownHomeOrAMissingNetwork() {
        Map<String, Object> scanned = scan("uuid-new-1|sensor01|2|0").get(0);
        // Home 999 does not exist, and the empty SSID in the next call must be rejected even
        // though home 1001 exists.
        activate(999, "Home", scanned);
        activate(1001, "", scanned);

        // The errors arrive in call order, each as "CODE: message" under the key "error".
        assertEquals(Arrays.asList(Collections.singletonMap("error", "HOME_NOT_EXIST: No home with id 999"),
                        Collections.singletonMap("error", "1005: No Wi-Fi network was given")),
                host.events("TuyaBleDeviceActivatorError"));
        assertEquals(0, host.events("TuyaBleDeviceActivated").size());
    }

    @Test
    public void stopActivatorCancelsThePairing() {
        Map<String, Object> scanned = scan("uuid-new-1|sensor01|2|0").get(0);
        activator.startComboActivator(1001, "Home", "secret", ReactUtil.parseToWritableMap(scanned), new Call());
        // stopActivator runs before the looper is idled, so the pending pairing work is cancelled
        // before it can emit either success or error.
        activator.stopActivator("uuid-new-1", new Call());
        idleFor(2);

        assertEquals(0, host.events("TuyaBleDeviceActivated").size() + host.events("TuyaBleDeviceActivatorError").size());
    }

    @Test
    public void constantsNameTheThreeEvents() {
        Map<String, Object> constants = activator.getConstants();
        assertEquals(Arrays.asList("TuyaBleScanDeviceFound", "TuyaBleDeviceActivated", "TuyaBleDeviceActivatorError"),
                Arrays.asList(constants.get("TUYA_BLE_SCAN_DEVICE_FOUND"), constants.get("TUYA_BLE_DEVICE_ACTIVATED"), constants.get("TUYA_BLE_DEVICE_ACTIVATOR_ERROR")));
    }
}
