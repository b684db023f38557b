/*
 * Relays Wi‑Fi provisioning progress from the Espressif library to JavaScript, emitting every
 * callback under the WIFI_PROVISION event name with a numeric state. The success-path callbacks
 * map to state 1 (config sent), state 2 (config applied) and state 3 (success). Each of the five
 * failure callbacks reports state 0 with an error text instead. ESPModule.provision creates one
 * instance per request, and the emitter is fetched once, in the constructor.
 */
package net.elvazo.ElvaZo.espressif;

import com.espressif.provisioning.ESPConstants;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import net.elvazo.ElvaZo.helpers.Event.EventBuilder;

public class ProvisionListener implements com.espressif.provisioning.listeners.ProvisionListener {
    public final static String WIFI_PROVISION = "ElvazoGatewayWifiProvision";

    /**
     * These codes are part of the contract with JavaScript. All failures share code 0, so the
     * JavaScript side can tell them apart only by the error text.
     */
    private final static Integer WIFI_PROVISION_FAILED = 0;
    private final static Integer WIFI_CONFIG_SENT = 1;
    private final static Integer WIFI_CONFIG_APPLIED = 2;
    private final static Integer WIFI_PROVISION_SUCCESS = 3;

    private final RCTDeviceEventEmitter emitter;

    public ProvisionListener(ReactApplicationContext reactContext) {
        emitter = reactContext.getJSModule(RCTDeviceEventEmitter.class);
    }

    @Override
    public void createSessionFailed(Exception e) {
        // This uses the same state 0 as every other failure, so the state alone does not show at
        // which step provisioning stopped.
        emitter.emit(
                WIFI_PROVISION,
                EventBuilder.newBuilder()
                        .withState(WIFI_PROVISION_FAILED)
                        .withError(e.getMessage())
                        .build()
        );
    }

    @Override
    public void wifiConfigSent() {
        emitter.emit(
                WIFI_PROVISION,
                EventBuilder.newBuilder()
                        .withState(WIFI_CONFIG_SENT)
                        .build()
        );
    }

    @Override
    public void wifiConfigFailed(Exception e) {
        emitter.emit(
                WIFI_PROVISION,
                EventBuilder.newBuilder()
                        .withState(WIFI_PROVISION_FAILED)
                        .withError(e.getMessage())
                        .build()
        );
    }

    @Override
    public void wifiConfigApplied() {
        emitter.emit(
                WIFI_PROVISION,
                EventBuilder.newBuilder()
                        .withState(WIFI_CONFIG_APPLIED)
                        .build()
        );
    }

    @Override
    public void wifiConfigApplyFailed(Exception e) {
        emitter.emit(
                WIFI_PROVISION,
                EventBuilder.newBuilder()
                        .withState(WIFI_PROVISION_FAILED)
                        .withError(e.getMessage())
                        .build()
        );
    }

    @Override
    public void provisioningFailedFromDevice(ESPConstants.ProvisionFailureReason reason) {
        // A failure reported by the device carries no exception message, so the reason's toString
        // text becomes the error.
        emitter.emit(
                WIFI_PROVISION,
                EventBuilder.newBuilder()
                        .withState(WIFI_PROVISION_FAILED)
                        .withError(reason.toString())
                        .build()
        );
    }

    @Override
    public void deviceProvisioningSuccess() {
        emitter.emit(
                WIFI_PROVISION,
                EventBuilder.newBuilder()
                        .withState(WIFI_PROVISION_SUCCESS)
                        .build()
        );
    }

    @Override
    public void onProvisioningFailed(Exception e) {
        // e.getMessage() may be null; if it is, a null error is passed on to EventBuilder.
        emitter.emit(
                WIFI_PROVISION,
                EventBuilder.newBuilder()
                        .withState(WIFI_PROVISION_FAILED)
                        .withError(e.getMessage())
                        .build()
        );
    }
}
