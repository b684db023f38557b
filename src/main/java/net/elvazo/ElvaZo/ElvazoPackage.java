/*
 * Gives React Native the Bluetooth and battery-optimization modules, each built over the context
 * it is handed, and no view managers.
 */
package net.elvazo.ElvaZo;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.elvazo.ElvaZo.batteryoptimization.BatteryOptimizationModule;
import net.elvazo.ElvaZo.bluetooth.BluetoothModule;

/**
 * Registers BluetoothModule and BatteryOptimizationModule with React Native. This package supplies
 * no view managers.
 */
public class ElvazoPackage implements ReactPackage {
    public ElvazoPackage() {
        super();
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new pair of modules is made on every call, so modules built for one context are never
        // handed out again for another.
        return Arrays.<NativeModule>asList(
                new BluetoothModule(reactContext),
                new BatteryOptimizationModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
