/*
 * Tests the module calls that open system settings screens or read Wi-Fi and location state, each
 * against a fresh host from setUp. A screen becomes resolvable through handle(). A test then takes
 * the intent the app started from the Robolectric application, in start order. Wi-Fi answers come
 * from ReactHost.joinWifi, and location answers from the shadow LocationManager.
 */
package net.elvazo.ElvaZo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import net.elvazo.ElvaZo.ReactHost.Call;
import net.elvazo.ElvaZo.batteryoptimization.BatteryOptimizationModule;
import net.elvazo.ElvaZo.tuya.activator.TuyaActivatorModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs that open the phone's settings or read its Wi-Fi and location state. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingsTest {
    private ReactHost host;
    private TuyaActivatorModule activator;

    @Before
    public void setUp() {
        host = new ReactHost();
        activator = host.module("TuyaActivatorModule");
    }

    /** Installs a settings screen that handles the intent. */
    private void handle(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "com.android.settings.Screen";
        // Until an entry like this is added, the package manager resolves no activity for the
        // intent, which is the case the settings-screen test checks first.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void requestIgnoreOpensTheRequestScreenUnlessAlreadyExempt() {
        BatteryOptimizationModule battery = host.module("ElvazoBatteryOptimization");
        // The data URI names the app's own package.
        Intent request = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:net.elvazo.ElvaZo"));
        handle(request);

        Call ask = new Call();
        battery.requestIgnore(ask);
        assertEquals(true, ask.value());
        Intent started = shadowOf(host.app).getNextStartedActivity();
        // filterEquals compares action, data and the other filter fields but not flags, so the
        // flag is checked on its own below.
        assertTrue(request.filterEquals(started));
        // FLAG_ACTIVITY_NEW_TASK is required because the screen is started from the application
        // context, not from an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Marks the package as exempt, after which a second request must resolve without opening
        // anything.
        shadowOf((PowerManager) host.app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations("net.elvazo.ElvaZo", true);
        Call exempt = new Call();
        battery.requestIgnore(exempt);
        // Both paths resolve true, so the only visible difference is whether a screen was started.
        assertEquals(true, exempt.value());
        // The first started intent was already consumed above, so null proves this request started
        // nothing.
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void getCurrentWifiSsidGivesTheConnectedNetworkOrNull() {
        Call none = new Call();
        activator.getCurrentWifiSsid(none);
        // With no network joined, the module resolves null rather than a map.
        assertNull(none.value());

        Call ssid = new Call();
        host.joinWifi("Home", -55);
        activator.getCurrentWifiSsid(ssid);
        // Joining again after the call answers any network callback the call registered, since
        // joinWifi reaches only callbacks registered before it runs; the first join sets what a
        // direct read sees.
        host.joinWifi("Home", -55);
        // The expected map holds only ssid, so the -55 signal level is not part of this result.
        assertEquals(Collections.singletonMap("ssid", "Home"), ssid.value());

        // Without location permission the platform gives the unknown-SSID placeholder.
        Call unknown = new Call();
        activator.getCurrentWifiSsid(unknown);
        // Only the join after the call supplies this answer, and its SSID is left unset.
        host.joinWifi(null, -55);
        // The module must report that case as an empty ssid, neither null nor the platform's
        // placeholder text.
        assertEquals(Collections.singletonMap("ssid", ""), unknown.value());
    }

    @Test
    public void hasLocationsEnabledReadsTheNetworkProvider() {
        LocationManager location = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is toggled, and "enabled" follows it both off and on, so the
        // result rests on that provider alone.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Call off = new Call();
        activator.hasLocationsEnabled(off);
        assertEquals(false, off.<Map<String, Object>>value().get("enabled"));

        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Call on = new Call();
        activator.hasLocationsEnabled(on);
        assertEquals(true, on.<Map<String, Object>>value().get("enabled"));
    }

    @Test
    public void settingsScreensOpenOrRejectWhenNothingHandlesThem() {
        Call noWifiScreen = new Call();
        // Nothing handles the settings intents yet, so both calls reject with the same message
        // rather than starting anything.
        activator.requestWifiChange(noWifiScreen);
        assertEquals("Could not find package manager for navigation", noWifiScreen.error());
        Call noLocationScreen = new Call();
        activator.requestLocationPermissionToggle(noLocationScreen);
        assertEquals("Could not find package manager for navigation", noLocationScreen.error());

        // Once both intents resolve, each call starts its matching screen. getNextStartedActivity
        // takes them off in start order.
        handle(new Intent(Settings.ACTION_WIFI_SETTINGS));
        handle(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        Call wifi = new Call();
        activator.requestWifiChange(wifi);
        // value() is called only so that a rejection fails the test.
        wifi.value();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(host.app).getNextStartedActivity().getAction());
        Call location = new Call();
        activator.requestLocationPermissionToggle(location);
        location.value();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(host.app).getNextStartedActivity().getAction());
    }
}
