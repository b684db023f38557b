/*
 * Pairs a scanned device with a home in two asynchronous steps. It first requests an activation
 * token for the home, then starts the SDK's multi-mode activator with that token, the Wi-Fi
 * credentials and the device's identifiers. The outcome reaches JavaScript only through events:
 * TUYA_BLE_DEVICE_ACTIVATED with the device's details on success, or
 * TUYA_BLE_DEVICE_ACTIVATOR_ERROR with a code and message if either step fails. The emitter is
 * looked up once and cached.
 */
package net.elvazo.ElvaZo.tuya.activator;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IMultiModeActivatorListener;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.MultiModeActivatorBean;

import net.elvazo.ElvaZo.helpers.Event;

public class TuyaDeviceActivator {

    public static final String TUYA_BLE_DEVICE_ACTIVATED = "TuyaBleDeviceActivated";
    public static final String TUYA_BLE_DEVICE_ACTIVATOR_ERROR = "TuyaBleDeviceActivatorError";
    private final ReactApplicationContext _reactContext;

    /**
     * Cached event emitter, set by getEmitter on first use.
     */
    private RCTDeviceEventEmitter _emitter;

    public TuyaDeviceActivator(ReactApplicationContext reactContext) {
        this._reactContext = reactContext;
    }

    public void startComboActivator(int homeId, String ssid, String pwd, TuyaLeScanDevice scanDevice) {
        // Fetched before the asynchronous calls so that every callback shares it.
        RCTDeviceEventEmitter emitter = this.getEmitter();
        TuyaHomeSdk.getActivatorInstance().getActivatorToken(homeId, new ITuyaActivatorGetToken() {
            @Override
            public void onSuccess(String token) {
                // The bean is built inside the token callback because the token is only known
                // here; ssid and pwd name the network the device should join.
                MultiModeActivatorBean multiModeActivatorBean = new MultiModeActivatorBean();
                multiModeActivatorBean.homeId = homeId;
                multiModeActivatorBean.deviceType = scanDevice.getDeviceType();
                multiModeActivatorBean.uuid = scanDevice.getUuid();
                multiModeActivatorBean.address = scanDevice.getAddress();
                multiModeActivatorBean.mac = scanDevice.getMac();
                multiModeActivatorBean.ssid = ssid;
                multiModeActivatorBean.pwd = pwd;
                multiModeActivatorBean.token = token;
                // Activation times out after 60 * 1000 = 60000 milliseconds, which is one minute.
                multiModeActivatorBean.timeout = 60 * 1000L;
                TuyaHomeSdk.getActivator().newMultiModeActivator().startActivator(multiModeActivatorBean, new IMultiModeActivatorListener() {
                    // On success, the SDK's DeviceBean is reduced to the fields kept by
                    // ActivatedTuyaDevice before it is emitted.
                    @Override
                    public void onSuccess(DeviceBean deviceBean) {
                        // 配网成功
                        emitter.emit(
                                TuyaDeviceActivator.TUYA_BLE_DEVICE_ACTIVATED,
                                new ActivatedTuyaDevice(deviceBean).toWritableMap()
                        );
                    }

                    // The error text is the code, a colon, a space and the message; for example,
                    // code 5 with message "x" gives "5: x".
                    @Override
                    public void onFailure(int code, String msg, Object handle) {
                        // 配网失败
                        emitter.emit(
                                TuyaDeviceActivator.TUYA_BLE_DEVICE_ACTIVATOR_ERROR,
                                Event.EventBuilder.newBuilder().withError(String.format("%s: %s", code, msg)).build()
                        );
                    }
                });
            }

            // A token failure ends the attempt before any activator starts. It uses the same error
            // event and format, so JavaScript can tell the two failure stages apart only by the
            // message.
            @Override
            public void onFailure(String errorCode, String msg) {
                // 配网失败
                emitter.emit(
                        TuyaDeviceActivator.TUYA_BLE_DEVICE_ACTIVATOR_ERROR,
                        Event.EventBuilder.newBuilder().withError(String.format("%s: %s", errorCode, msg)).build()
                );
            }
        });
    }

    /**
     * Stops the SDK's BLE configuration for the device with this uuid.
     */
    public void stopActivator(String uuid) {
        //stop BLE Activator
        TuyaHomeSdk.getBleManager().stopBleConfig(uuid);
    }

    private RCTDeviceEventEmitter getEmitter() {
        if (_emitter == null) {
            _emitter = this._reactContext.getJSModule(RCTDeviceEventEmitter.class);
        }

        return _emitter;
    }
}
