/*
 * Tests the scene module of home 1001 with scenes written as lenient JSON. fastjson accepts
 * unquoted keys and single quotes, and each scene is turned into the bridge map the module
 * receives. save() stores a scene and returns the stored copy with its new id. The other tests
 * then look scenes up, list them per device, run them and read the effect back through the device
 * module. A fresh host per test means each test sees only the scenes it saved itself.
 */
package net.elvazo.ElvaZo.tuya;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.ReadableMap;

import net.elvazo.ElvaZo.ReactHost;
import net.elvazo.ElvaZo.ReactHost.Call;
import net.elvazo.ElvaZo.tuya.automation.TuyaDeviceAutomationModule;
import net.elvazo.ElvaZo.tuya.device.TuyaDeviceModule;
import net.elvazo.ElvaZo.tuya.util.ReactUtil;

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

@RunWith(RobolectricTestRunner.class)
public class TuyaDeviceAutomationModuleTest {
    /** Turns the sensor to Fahrenheit when it is warm and sends a push: a condition and an action on the sensor. */
    private static final String WARM = "{id: null, name: 'Warm', enabled: true,"
            + " conditions: [{entityId: 'sensor-1001', entityName: 'Living room sensor', entitySubIds: '1', entityType: 1,"
            + "   expr: [['$dp1', '>', 250]], exprDisplay: 'Temperature > 25'}],"
            + " actions: [{entityId: 'sensor-1001', entityName: 'Living room sensor', actionExecutor: 'dpIssue',"
            + "   executorProperty: {'9': 'f'}, actionDisplayNew: {'9': ['Unit', 'F']}, extraProperty: {}},"
            + "  {entityId: 'appPushTrigger', entityName: 'Push', actionExecutor: 'appPushTrigger', executorProperty: {}}],"
            + " preConditions: [{id: 'pre1', condType: 'timeCheck', expr: {loops: '1111111', start: '08:00', end: '22:00',"
            + "   timeInterval: 'custom', cityId: '2643743', timeZoneId: 'Europe/London', cityName: 'London'}}]}";
    /** Sends an IR key: an action on the remote alone. */
    private static final String TV = "{id: null, name: 'TV', enabled: true, conditions: [], preConditions: [],"
            + " actions: [{entityId: 'remote-1001', entityName: 'TV remote', actionExecutor: 'dpIssue', executorProperty: {'201': 'power'}}]}";

    /**
     * Recreated in setUp, so scenes saved in one test are not visible in another.
     */
    private ReactHost host;
    private TuyaDeviceAutomationModule automation;

    @Before
    public void setUp() {
        host = new ReactHost();
        automation = host.module("TuyaDeviceAutomationModule");
    }

    /** A scene map as JavaScript sends it. */
    private static ReadableMap scene(String json) {
        // JSON.parseObject yields a JSONObject, which parseToWritableMap turns into the map that
        // saveSmartScene receives.
        return ReactUtil.parseToWritableMap(JSON.parseObject(json));
    }

    private Map<String, Object> save(String json) {
        Call save = new Call();
        // The home is fixed at 1001, the home holding the fixture devices.
        automation.saveSmartScene(1001, scene(json), save);
        return save.value();
    }

    private static List<Object> names(Call scenes) {
        List<Object> names = new java.util.ArrayList<>();
        // Keeps the module's order, so an equality check on the result also checks order and
        // duplicates.
        for (Map<?, ?> scene : scenes.<List<Map<?, ?>>>value()) names.add(scene.get("name"));
        return names;
    }

    @Test
    public void saveSmartSceneStoresTheWholeScene() {
        Map<String, Object> warm = save(WARM);
        // The scene was sent with id null, so a non-empty id shows one was assigned on save.
        assertTrue(!((String) warm.get("id")).isEmpty());
        assertEquals("Warm", warm.get("name"));
        assertEquals("Temperature > 25", ((Map<?, ?>) ((List<?>) warm.get("conditions")).get(0)).get("exprDisplay"));
        // Nested lists and maps inside conditions and preConditions must survive the round trip
        // intact.
        assertEquals("London", ((Map<?, ?>) ((Map<?, ?>) ((List<?>) warm.get("preConditions")).get(0)).get("expr")).get("cityName"));

        Call noActions = new Call();
        automation.saveSmartScene(1001, scene("{id: null, name: 'Empty', enabled: true, conditions: [], preConditions: []}"), noActions);
        // A scene with no actions key is expected to be rejected: error() is read instead of
        // value().
        noActions.error();
    }

    @Test
    public void getDeviceScenesListsEachSceneThatNamesTheDeviceOnce() {
        save(WARM);
        save(TV);

        Call sensor = new Call();
        automation.getDeviceScenes(1001, "sensor-1001", sensor);
        // WARM names sensor-1001 in both a condition and an action, yet it must appear only once.
        assertEquals(Collections.singletonList("Warm"), names(sensor));
        Call remote = new Call();
        automation.getDeviceScenes(1001, "remote-1001", remote);
        assertEquals(Collections.singletonList("TV"), names(remote));
        Call gateway = new Call();
        automation.getDeviceScenes(1001, "gw-1001", gateway);
        // A device no scene mentions gives an empty list rather than an error.
        assertEquals(Collections.emptyList(), names(gateway));
    }

    @Test
    public void getAutomationSceneDetailFindsTheSceneOrRejects() {
        String id = (String) save(WARM).get("id");
        Call detail = new Call();
        automation.getAutomationSceneDetail(1001, id, detail);
        assertEquals("Warm", detail.<Map<String, Object>>value().get("name"));

        Call unknown = new Call();
        automation.getAutomationSceneDetail(1001, "nope", unknown);
        // An unknown scene id rejects with the SCENE_NOT_EXIST code and the id in the message.
        assertEquals("SCENE_NOT_EXIST: No scene with id nope", unknown.error());
    }

    @Test
    public void executeAutomationSetsTheActionsDataPoints() {
        Call execute = new Call();
        automation.executeAutomation(1001, (String) save(WARM).get("id"), execute);
        execute.value();

        Call device = new Call();
        ((TuyaDeviceModule) host.module("TuyaDeviceModule")).getDevice("sensor-1001", device);
        // The dpIssue action's executorProperty {'9': 'f'} must have set data point 9 on the
        // sensor; the push action's effect is not checked.
        assertEquals("f", ((Map<?, ?>) device.<Map<String, Object>>value().get("dps")).get("9"));
    }

    @Test
    public void getDeviceConditionsAndActionsListTheDataPoints() {
        Call conditions = new Call();
        automation.getDeviceConditions("sensor-1001", conditions);
        List<Object> codes = new java.util.ArrayList<>();
        for (Map<?, ?> condition : conditions.<List<Map<?, ?>>>value()) codes.add(condition.get("entityName"));
        // The sensor's four data-point codes are expected in this order, each under entityName.
        assertEquals(Arrays.asList("temp_current", "humidity_value", "battery_percentage", "temp_unit_convert"), codes);

        Call actions = new Call();
        automation.getDeviceActions("remote-1001", actions);
        // The remote's first action targets its IR data point 201.
        assertEquals("201", actions.<List<Map<?, ?>>>value().get(0).get("dpId"));

        Call unknown = new Call();
        automation.getDeviceActions("nope", unknown);
        // An unknown device is expected to be rejected, so error() is read.
        unknown.error();
    }
}
