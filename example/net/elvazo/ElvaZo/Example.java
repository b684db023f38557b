/*
 * Runs the app's native modules under Robolectric with no JavaScript side, printing what each call
 * produces instead of asserting anything. run() builds one ReactApplicationContext over the
 * application Robolectric created, sends every device event to standard output, and puts each
 * module from the host's packages into a map keyed by module name. It then calls four of those
 * modules through the map. Each call gets a fresh promise from outcome(), which prints the call's
 * name first, so a promise that settles at once prints its result, indented, under that name.
 */
package net.elvazo.ElvaZo;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import net.elvazo.ElvaZo.batteryoptimization.BatteryOptimizationModule;
import net.elvazo.ElvaZo.bluetooth.BluetoothModule;
import net.elvazo.ElvaZo.tuya.home.TuyaHomeModule;
import net.elvazo.ElvaZo.tuya.user.TuyaUserModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The start: Robolectric plays the phone and creates MainApplication from the manifest; this class
 * plays React Native's part. It loads the app's packages, prints each module and its constants, then
 * calls the modules as JavaScript would and prints the events and each promise's outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());

        ReactApplicationContext context = new ReactApplicationContext(app);
        // Replacing the emitter with this lambda makes every event a module emits print its name
        // and payload, indented to sit under the call that caused it.
        context.setJSModule(RCTDeviceEventEmitter.class, (name, data) -> System.out.println("  event " + name + " " + data));

        // Keyed by getName(): a second module reporting the same name would replace the first, and
        // the lookups below would get the later one.
        Map<String, NativeModule> modules = new LinkedHashMap<>();
        for (ReactPackage reactPackage : ((ReactApplication) app).getReactNativeHost().getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
                // A module that is not a ReactContextBaseJavaModule would throw ClassCastException
                // here and end the run before any calls are made.
                System.out.println("Module " + module.getName() + " constants " + ((ReactContextBaseJavaModule) module).getConstants());
            }
        }

        // Each cast relies on that name mapping to that class. An absent name gives null, and the
        // call on the next line then throws NullPointerException.
        BluetoothModule bluetooth = (BluetoothModule) modules.get("ElvazoBluetooth");
        bluetooth.start(outcome("ElvazoBluetooth.start"));
        System.out.println("ElvazoBluetooth.emitState");
        // emitState takes no promise, so its only output is the state event printed by the emitter
        // above.
        bluetooth.emitState();

        TuyaUserModule user = (TuyaUserModule) modules.get("TuyaUserModule");
        user.login("44", "demo@elvazo.net", "demo-password", outcome("TuyaUserModule.login"));

        TuyaHomeModule home = (TuyaHomeModule) modules.get("TuyaHomeModule");
        home.createDefaultHome(outcome("TuyaHomeModule.createDefaultHome"));
        // getHomes is called right after createDefaultHome without waiting for it, so if creation
        // settles later, the homes printed may not include the new one.
        home.getHomes(outcome("TuyaHomeModule.getHomes"));

        ((BatteryOptimizationModule) modules.get("ElvazoBatteryOptimization")).requestIgnore(outcome("ElvazoBatteryOptimization.requestIgnore"));
    }

    /**
     * Prints the call name at once, before any result. The promise only prints, so a call that
     * never settles shows as a name with nothing under it.
     */
    private static Promise outcome(String call) {
        System.out.println(call);
        return new Promise() {
            @Override
            public void resolve(Object value) {
                System.out.println("  resolved " + value);
            }

            @Override
            public void reject(Throwable throwable) {
                // Only the message is printed, so the rejection's stack trace and cause are lost;
                // a throwable with no message prints "null".
                System.out.println("  rejected " + throwable.getMessage());
            }
        };
    }
}
