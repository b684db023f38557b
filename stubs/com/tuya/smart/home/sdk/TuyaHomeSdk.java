// Stand-in for the Tuya smart-home SDK (served by no registry here): the SDK's entry point. init
// starts an in-memory cloud seeded from tuya-cloud.json; before init every call throws.
package com.tuya.smart.home.sdk;

import android.app.Application;

import com.tuya.smart.home.sdk.api.ITuyaHome;
import com.tuya.smart.sdk.api.ITuyaDevice;

public class TuyaHomeSdk {
    private static TuyaCloud cloud;

    public static void init(Application app) {
        cloud = new TuyaCloud(app);
    }

    /** The stand-in logs no more in debug mode. */
    public static void setDebugMode(boolean debug) {
        cloud();
    }

    static TuyaCloud cloud() {
        if (cloud == null) throw new IllegalStateException("TuyaHomeSdk.init has not been called");
        return cloud;
    }

    public static TuyaCloud getUserInstance() {
        return cloud();
    }

    public static TuyaCloud getRequestInstance() {
        return cloud();
    }

    public static TuyaCloud getHomeManagerInstance() {
        return cloud();
    }

    public static TuyaCloud getDataInstance() {
        return cloud();
    }

    public static ITuyaHome newHomeInstance(long homeId) {
        return cloud().home(homeId);
    }

    /** Null for a device that the cloud does not know. */
    public static ITuyaDevice newDeviceInstance(String devId) {
        return cloud().device(devId);
    }

    public static TuyaSceneService getSceneServiceInstance() {
        return cloud().sceneService;
    }

    public static TuyaBleOperator getBleOperator() {
        return cloud().bleOperator;
    }

    public static TuyaActivator getActivatorInstance() {
        return cloud().activator;
    }

    public static TuyaActivator getActivator() {
        return cloud().activator;
    }

    public static TuyaActivator getBleManager() {
        return cloud().activator;
    }
}
