/*
 * Asks Android to exempt the app from battery optimization by opening the system's request dialog
 * for this package. The promise resolves true on every path, so it reports that the request was
 * made, not what the user chose.
 */
package net.elvazo.ElvaZo.batteryoptimization;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class BatteryOptimizationModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext reactContext;

    public BatteryOptimizationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "ElvazoBatteryOptimization";
    }

    @ReactMethod
    public void requestIgnore(Promise promise) {
        // Below API 23 there is no battery optimization to opt out of, so the app counts as
        // exempt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            promise.resolve(true);
            return;
        }
        final PowerManager pm = (PowerManager) reactContext.getSystemService(Context.POWER_SERVICE);
        if (pm.isIgnoringBatteryOptimizations(reactContext.getPackageName())) {
            promise.resolve(true);
            return;
        }

        final Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The package: URI names this app as the one to exempt.
        intent.setData(Uri.fromParts("package", reactContext.getPackageName(), null));
        // Needed because the activity is started from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Skipping when no activity handles the intent avoids ActivityNotFoundException.
        if (intent.resolveActivity(reactContext.getPackageManager()) != null) {
            reactContext.startActivity(intent);
        }
        promise.resolve(true);
    }

    @ReactMethod
    public void addListener(String eventName) {
    }

    @ReactMethod
    public void removeListeners(Integer count) {
    }
}
