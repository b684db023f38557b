/*
 * Initialises the SDK when the application is created and gives React Native a host whose package
 * list holds three packages; the test host and the example build all their modules from that list.
 */
package net.elvazo.ElvaZo;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

import net.elvazo.ElvaZo.espressif.ESPPackage;
import net.elvazo.ElvaZo.tuya.TuyaInitialiser;
import net.elvazo.ElvaZo.tuya.TuyaPackage;

/**
 * The app: starts the Tuya SDK and hands React Native the packages of its native modules.
 */
public class MainApplication extends Application implements ReactApplication {
    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        public List<ReactPackage> getPackages() {
            // Every call returns a new list of new package objects, so each caller that builds
            // modules from it gets its own modules.
            return Arrays.<ReactPackage>asList(
                    new ElvazoPackage(),
                    new ESPPackage(),
                    new TuyaPackage()
            );
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate(). Robolectric calls onCreate while it sets up each test's
        // application, so the SDK is ready before ReactHost builds any module.
        TuyaInitialiser.initialise(this);
    }
}
