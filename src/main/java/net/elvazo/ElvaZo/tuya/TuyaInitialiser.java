/*
 * Reads the app's manifest meta-data and initialises the Tuya home SDK with debug mode on only
 * when the IS_DEVELOPMENT flag is true; if the flag is false or absent it returns without
 * initialising the SDK.
 */
package net.elvazo.ElvaZo.tuya;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tuya.smart.home.sdk.TuyaHomeSdk;

public final class TuyaInitialiser {
    public static void initialise(Application app) {
        try {
            Context context = app.getApplicationContext();
            PackageManager pm = app.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Boolean isDev = ai.metaData.getBoolean("IS_DEVELOPMENT", false);
            if (!isDev) {
                return;
            }
            TuyaHomeSdk.init(app);
            if (isDev) {
                TuyaHomeSdk.setDebugMode(true);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package record is only logged, so the call returns normally and the SDK
            // stays uninitialised.
            e.printStackTrace();
        }
    }
}
