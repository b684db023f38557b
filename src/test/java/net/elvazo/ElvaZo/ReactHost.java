/*
 * Stands in for the JavaScript side in tests. The constructor sends the context's device-event
 * emitter into an in-memory list, converting bridge maps and arrays through toJava. It then
 * creates every module from the application's packages over that one context, so a test can read
 * back any module's events by name. Call is the promise handed to module methods: it keeps the
 * outcome as plain Java values and polls with await() when another thread settles it. idle() and
 * joinWifi() drive the main looper and the simulated network that modules react to.
 */
package net.elvazo.ElvaZo;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays React Native's part in the tests: creates every module of MainApplication's packages over
 * one context, and records the events they emit as plain Java maps and lists.
 */
public class ReactHost {
    /**
     * The application Robolectric built from the manifest. The constructor casts it to
     * ReactApplication, so it must implement that interface.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public final ReactApplicationContext context = new ReactApplicationContext(app);
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();
    /**
     * Each entry is {event name, payload after toJava}, in the order emitted. A null payload is
     * kept as null.
     */
    private final List<Object[]> events = new ArrayList<>();

    public ReactHost() {
        // The emitter is registered before any module is built, so an event a module emits even
        // while being constructed still reaches the list.
        context.setJSModule(RCTDeviceEventEmitter.class, (name, data) -> events.add(new Object[]{name, toJava(data)}));
        for (ReactPackage reactPackage : ((ReactApplication) app).getReactNativeHost().getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                // A module whose name is already in the map replaces the earlier entry, which then
                // cannot be reached through module().
                modules.put(module.getName(), module);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T module(String name) {
        // The cast is unchecked and erased, so a wrong type fails only where the caller assigns
        // the result, and an unknown name gives null.
        return (T) modules.get(name);
    }

    /** The data of each event of that name so far, in order. */
    @SuppressWarnings("unchecked")
    public <T> List<T> events(String name) {
        List<T> found = new ArrayList<>();
        for (Object[] event : events) {
            // Payloads are cast unchecked too, so a mismatched T shows up only when the test reads
            // an element.
            if (event[0].equals(name)) found.add((T) event[1]);
        }
        return found;
    }

    public static void idle() {
        // Runs every task already posted to the main looper, such as the broadcast deliveries that
        // turnAdapter in the Bluetooth tests waits on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts the phone on a Wi-Fi network (a null ssid: one the platform won't name), and answers the network callbacks registered so far. */
    public void joinWifi(String ssid, int rssi) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the phone as connected over Wi-Fi for code that reads the active network directly
        // rather than waiting for a callback.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        // Leaving the SSID unset keeps the WifiInfo's default, which the tests expect a module to
        // report as an empty ssid.
        if (ssid != null) shadowOf(wifiInfo).setSSID(ssid);
        shadowOf(wifiInfo).setRssi(rssi);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).setTransportInfo(wifiInfo);
        // Iterates over a copy, so callbacks that register or unregister while answering do not
        // change the list being walked.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            // Every callback gets the same Network handle and capabilities that carry the WifiInfo
            // as transport info, which is where a capabilities listener finds the SSID and signal
            // level.
            callback.onCapabilitiesChanged(ShadowNetwork.newInstance(1), capabilities);
        }
    }

    static Object toJava(Object value) {
        // Bridge maps and arrays become HashMap and ArrayList so tests can compare them with
        // equals. Numbers the modules wrote as doubles come back as doubles, which is why expected
        // values such as -40.0 carry decimals.
        if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
        if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
        return value;
    }

    /** A promise that remembers how it was settled; its value as plain Java maps and lists. */
    public static class Call implements Promise {
        /**
         * Volatile, so a promise settled on another thread is seen by await() polling on the test
         * thread.
         */
        public volatile boolean settled;
        public volatile Object value;
        public volatile Throwable error;

        @Override
        public void resolve(Object value) {
            this.value = toJava(value);
            // settled is written after value, so under volatile ordering a thread that sees
            // settled true also sees the value.
            settled = true;
        }

        @Override
        public void reject(Throwable throwable) {
            error = throwable;
            // Same order as resolve: the error is visible before settled turns true.
            settled = true;
        }

        /** Waits up to five seconds for a promise that another thread settles. */
        public Call await() throws InterruptedException {
            // 500 polls of 10 ms make the five seconds. A timeout does not fail here; value() or
            // error() then reports "Not settled".
            for (int i = 0; i < 500 && !settled; i++) Thread.sleep(10);
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> T value() {
            // The rejection is checked first, so a test that expects a value fails with the
            // rejection attached as the cause.
            if (error != null) throw new AssertionError("Rejected: " + error, error);
            if (!settled) throw new AssertionError("Not settled");
            return (T) value;
        }

        public String error() {
            // Fails on a resolved or unsettled promise and says which, so a test that expects a
            // rejection cannot pass on a success. A rejection with no message returns null.
            if (error == null) throw new AssertionError(settled ? "Resolved: " + value : "Not settled");
            return error.getMessage();
        }
    }
}
