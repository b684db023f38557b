/*
 * Registers the app's Tuya native modules with React Native. Each call to createNativeModules
 * builds a new instance of each of the seven modules around the given context, and the package
 * supplies no view managers.
 */
package net.elvazo.ElvaZo.tuya;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.elvazo.ElvaZo.tuya.activator.TuyaActivatorModule;
import net.elvazo.ElvaZo.tuya.automation.TuyaDeviceAutomationModule;
import net.elvazo.ElvaZo.tuya.control.TuyaDeviceControlModule;
import net.elvazo.ElvaZo.tuya.core.TuyaCoreModule;
import net.elvazo.ElvaZo.tuya.device.TuyaDeviceModule;
import net.elvazo.ElvaZo.tuya.home.TuyaHomeModule;
import net.elvazo.ElvaZo.tuya.user.TuyaUserModule;

public class TuyaPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add or
        // remove entries.
        List<NativeModule> modules = Arrays.asList(
                new TuyaActivatorModule(reactContext),
                new TuyaHomeModule(reactContext),
                new TuyaUserModule(reactContext),
                new TuyaDeviceModule(reactContext),
                new TuyaDeviceAutomationModule(reactContext),
                new TuyaCoreModule(reactContext),
                new TuyaDeviceControlModule(reactContext)
        );
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No native UI components are provided, so an empty immutable list is returned.
        return Collections.emptyList();
    }
}
