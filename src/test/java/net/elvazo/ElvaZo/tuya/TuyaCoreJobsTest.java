/*
 * Covers sign-in, the raw API request, homes, devices and data-point publishing, each test on a
 * fresh ReactHost. The fixture home 1001 holds gw-1001, sensor-1001 and remote-1001, and the tests
 * rely on those ids. Publishing an IR command to remote-1001 through sendIr is the single action
 * used to trigger change events. The listener tests follow one pattern: register, publish, expect
 * one event, unregister, publish again, and expect the count to stay the same. The count must stay
 * the same because the host's event list accumulates rather than resets.
 */
package net.elvazo.ElvaZo.tuya;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import net.elvazo.ElvaZo.ReactHost;
import net.elvazo.ElvaZo.ReactHost.Call;
import net.elvazo.ElvaZo.tuya.control.TuyaDeviceControlModule;
import net.elvazo.ElvaZo.tuya.core.TuyaCoreModule;
import net.elvazo.ElvaZo.tuya.device.TuyaDeviceModule;
import net.elvazo.ElvaZo.tuya.home.TuyaHomeModule;
import net.elvazo.ElvaZo.tuya.user.TuyaUserModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The user, core, home, device and control jobs, against the Tuya stand-in's cloud. */
@RunWith(RobolectricTestRunner.class)
public class TuyaCoreJobsTest {
    private ReactHost host;
    private TuyaUserModule user;
    private TuyaDeviceControlModule control;

    @Before
    public void setUp() {
        host = new ReactHost();
        user = host.module("TuyaUserModule");
        control = host.module("TuyaDeviceControlModule");
    }

    private boolean sessionActive() {
        Call status = new Call();
        user.getUserSessionStatus(status);
        // Unboxes the "active" entry, so a status map without that key would fail here with a
        // NullPointerException.
        return (Boolean) status.<Map<String, Object>>value().get("active");
    }

    private Call login(String password) {
        Call login = new Call();
        user.login("44", "demo@elvazo.net", password, login);
        // The Call is returned unread so each caller can pick value() for success or error() for
        // the expected rejection.
        return login;
    }

    /** Sends an IR key to the remote through TuyaDeviceControlModule. */
    private Call sendIr(String devId, String dpId) {
        WritableMap command = Arguments.createMap();
        command.putString("control", "send_ir");
        // Stored with putInt, yet it reaches the device as 7.0, because the bridge map holds
        // numbers as doubles; irCommand shows the resulting text.
        command.putInt("key", 7);
        Call publish = new Call();
        control.publishDpsToDevice(devId, dpId, command, publish);
        return publish;
    }

    /** The data point's value as the device gets it: the command map as JSON text. */
    private static String irCommand() {
        // Compared as exact text, so both the key order (control before key) and the 7.0 form
        // matter.
        return "{\"control\":\"send_ir\",\"key\":7.0}";
    }

    private static Map<String, Object> map(ReactHost.Call call) {
        // The generic value() infers the map type from this return type, sparing the callers a
        // cast.
        return call.value();
    }

    @Test
    public void userLogsInAndOut() {
        assertEquals(false, sessionActive());
        // A wrong password must reject with a message containing the cloud's error code.
        assertTrue(login("wrong").error().contains("with code USER_PASSWD_WRONG"));

        Map<String, Object> signedIn = map(login("demo-password"));
        assertEquals("Demo User", signedIn.get("username"));
        assertEquals("demo@elvazo.net", signedIn.get("uid"));
        // The session id only has to be non-empty; its value is not checked.
        assertTrue(!((String) signedIn.get("sid")).isEmpty());
        assertEquals(true, sessionActive());

        Call logout = new Call();
        user.logout(logout);
        logout.value();
        assertEquals(false, sessionActive());
    }

    @Test
    public void apiRequestWithAndWithoutSession() {
        TuyaCoreModule core = host.module("TuyaCoreModule");
        WritableMap params = Arguments.createMap();
        params.putString("devId", "gw-1001");

        Call signedOut = new Call();
        core.apiRequest(request("tuya.m.device.get", "1.0", false, params), signedOut);
        // With withoutSession false and nobody signed in, the request must fail with a
        // session-loss code.
        assertEquals("USER_SESSION_LOSS:Nobody is signed in", signedOut.error());

        Call withoutSession = new Call();
        core.apiRequest(request("tuya.m.device.get", "1.0", true, params), withoutSession);
        // With withoutSession true, the response echoes the api name and params, so the request
        // goes through with no login.
        assertEquals("tuya.m.device.get", map(withoutSession).get("api"));
        assertEquals(Collections.singletonMap("devId", "gw-1001"), map(withoutSession).get("params"));

        login("demo-password").value();
        Call withSession = new Call();
        core.apiRequest(request("tuya.m.device.get", "1.0", false, params), withSession);
        // After login, the same request carries the signed-in user's uid.
        assertEquals("demo@elvazo.net", map(withSession).get("uid"));

        Call noVersion = new Call();
        core.apiRequest(request("tuya.m.device.get", "", true, params), noVersion);
        // An empty version is rejected even when no session is needed.
        assertEquals("Api and version must be specified", noVersion.error());
    }

    private static WritableMap request(String api, String version, boolean withoutSession, WritableMap params) {
        // Builds the four keys apiRequest reads: api, version, withoutSession and a nested params
        // map.
        WritableMap payload = Arguments.createMap();
        payload.putString("api", api);
        payload.putString("version", version);
        payload.putBoolean("withoutSession", withoutSession);
        payload.putMap("params", params);
        return payload;
    }

    @Test
    public void homesAreCreatedListedAndListenedTo() {
        TuyaHomeModule homes = host.module("TuyaHomeModule");
        Call created = new Call();
        homes.createDefaultHome(created);
        assertEquals("My Home", map(created).get("name"));

        Call list = new Call();
        homes.getHomes(list);
        List<Map<String, Object>> all = list.value();
        // The fixture home 1001 is listed first and the new home second; ids come back as doubles.
        assertEquals(Arrays.asList(1001.0, map(created).get("homeId")), Arrays.asList(all.get(0).get("homeId"), all.get(1).get("homeId")));

        Call home = new Call();
        homes.getHome(1001, home);
        assertEquals("Demo Home", map(home).get("name"));
        // The fixture home is expected to hold three devices.
        assertEquals(3, ((List<?>) map(home).get("deviceList")).size());
        Call unknown = new Call();
        homes.getHome(999, unknown);
        assertTrue(unknown.error().startsWith("HOME_NOT_EXIST: "));

        homes.registerHomeListeners(1001, new Call());
        // Publishing to a device in the watched home must raise exactly one DEVICE_UPDATED naming
        // that device.
        sendIr("remote-1001", "201").value();
        List<Map<String, Object>> events = host.events("TuyaHomeChangeEvent");
        assertEquals(1, events.size());
        assertEquals("DEVICE_UPDATED", events.get(0).get("event"));
        assertEquals("remote-1001", ((Map<?, ?>) events.get(0).get("device")).get("devId"));

        homes.unregisterHomeListeners(new Call());
        sendIr("remote-1001", "201").value();
        // Still 1 after unregistering: the earlier event remains in the list, and no new one was
        // added.
        assertEquals(1, host.events("TuyaHomeChangeEvent").size());
    }

    @Test
    public void devicesAreReadAndListenedTo() {
        TuyaDeviceModule devices = host.module("TuyaDeviceModule");
        Call device = new Call();
        devices.getDevice("sensor-1001", device);
        // The dps map is keyed by data-point id as text, with numeric values as doubles.
        assertEquals(215.0, ((Map<?, ?>) map(device).get("dps")).get("1"));
        Call unknown = new Call();
        devices.getDevice("nope", unknown);
        assertEquals("Unable to find device with ID nope", unknown.error());

        Call subDevices = new Call();
        devices.getSubDevices("gw-1001", subDevices);
        // gw-1001 is expected to have two sub-devices.
        assertEquals(2, subDevices.<List<?>>value().size());

        Call info = new Call();
        devices.getDeviceInfo("sensor-1001", info);
        // getDeviceInfo keys its result by data-point id, each entry naming its code.
        assertEquals("temp_current", ((Map<?, ?>) map(info).get("1")).get("code"));

        devices.registerDeviceListener("remote-1001", new Call());
        sendIr("remote-1001", "201").value();
        List<Map<String, Object>> events = host.events("TuyaDeviceChangeEvent");
        assertEquals(1, events.size());
        assertEquals("DEVICE_DP_CHANGED", events.get(0).get("event"));
        // The dp change event carries only the published data point, with its value as JSON text.
        assertEquals(Collections.singletonMap("201", irCommand()), events.get(0).get("dp"));

        devices.unregisterDeviceListener("remote-1001", new Call());
        sendIr("remote-1001", "201").value();
        assertEquals(1, host.events("TuyaDeviceChangeEvent").size());
    }

    @Test
    public void publishDpsToDeviceSetsTheValue() {
        sendIr("remote-1001", "201").value();
        Call device = new Call();
        ((TuyaDeviceModule) host.module("TuyaDeviceModule")).getDevice("remote-1001", device);
        // After publishing, the remote's dps map holds exactly the one IR data point, stored as
        // JSON text.
        assertEquals(Collections.singletonMap("201", irCommand()), map(device).get("dps"));

        // An unknown device fails with a plain message, while a data point the remote lacks fails
        // with the DP_NOT_EXIST code.
        assertEquals("Device could not be found", sendIr("nope", "201").error());
        assertTrue(sendIr("remote-1001", "1").error().startsWith("DP_NOT_EXIST: "));
    }
}
