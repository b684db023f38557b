/*
 * Checks that the application Robolectric builds is MainApplication, that its packages yield
 * exactly the ten named modules, and that the user module reports an inactive session when asked.
 */
package net.elvazo.ElvaZo;

import net.elvazo.ElvaZo.tuya.user.TuyaUserModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    @Test
    public void appStartsTheTuyaSdkAndGivesTheTenModules() {
        ReactHost host = new ReactHost();
        assertTrue(host.app instanceof MainApplication);

        // Compared as sets, so the order of the packages does not matter, but an extra, missing or
        // renamed module fails the test.
        assertEquals(new HashSet<>(Arrays.asList("ElvazoBluetooth", "ElvazoBatteryOptimization", "ElvazoESP",
                "TuyaActivatorModule", "TuyaHomeModule", "TuyaUserModule", "TuyaDeviceModule",
                "TuyaDeviceAutomationModule", "TuyaCoreModule", "TuyaDeviceControlModule")), host.modules.keySet());

        // IS_DEVELOPMENT is true in the manifest, so the SDK answers instead of throwing.
        ReactHost.Call status = new ReactHost.Call();
        ((TuyaUserModule) host.module("TuyaUserModule")).getUserSessionStatus(status);
        // value() is read without await(), so the session query must settle on this thread before
        // it returns. The resolved map's "active" entry must be false.
        assertEquals(false, status.<Map<String, Object>>value().get("active"));
    }
}
