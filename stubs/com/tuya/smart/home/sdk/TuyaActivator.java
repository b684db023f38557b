// Stand-in for the Tuya activator (served by no registry here): product look-ups, pairing tokens and
// the pairing itself. A pairing finishes on the main looper a little later: with a token issued for
// the bean's home and a Wi-Fi network, the device joins that home.
package com.tuya.smart.home.sdk;

import android.os.Handler;
import android.os.Looper;

import com.tuya.smart.home.sdk.bean.ConfigProductInfoBean;
import com.tuya.smart.sdk.api.IMultiModeActivatorListener;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.MultiModeActivatorBean;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TuyaActivator {
    static final long ACTIVATION_DELAY_MS = 1000;
    static final int TOKEN_INVALID = 1004;
    static final int WIFI_MISSING = 1005;

    private final TuyaCloud cloud;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Each issued token with its home. */
    private final Map<String, Long> tokens = new HashMap<>();
    /** Each looked-up device's product, by the device's uuid. */
    private final Map<String, String> productIds = new HashMap<>();
    private final Map<String, Runnable> pending = new HashMap<>();

    TuyaActivator(TuyaCloud cloud) {
        this.cloud = cloud;
    }

    public void getActivatorDeviceInfo(String productId, String uuid, String mac, ITuyaDataCallback<ConfigProductInfoBean> callback) {
        TuyaCloud.Product product = cloud.product(productId);
        if (product == null) {
            callback.onError("PRODUCT_NOT_EXIST", "No product with id " + productId);
            return;
        }
        productIds.put(uuid, productId);
        callback.onSuccess(new ConfigProductInfoBean(product.name, product.icon));
    }

    /**
     * The token is a random UUID recorded only in this object, where Tuya's SDK gets one from its
     * cloud.
     */
    public void getActivatorToken(long homeId, ITuyaActivatorGetToken callback) {
        if (cloud.homeBean(homeId) == null) {
            callback.onFailure("HOME_NOT_EXIST", "No home with id " + homeId);
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, homeId);
        callback.onSuccess(token);
    }

    public TuyaActivator newMultiModeActivator() {
        return this;
    }

    public void startActivator(MultiModeActivatorBean bean, IMultiModeActivatorListener listener) {
        // No device is contacted: after the delay the activation checks the token and the Wi-Fi
        // name, then adds a new DeviceBean with a random id to the home in memory, where Tuya's
        // SDK pairs the real device.
        Runnable activation = () -> {
            pending.remove(bean.uuid);
            Long tokenHomeId = tokens.remove(bean.token);
            if (tokenHomeId == null || tokenHomeId != bean.homeId) {
                listener.onFailure(TOKEN_INVALID, "The token was not issued for home " + bean.homeId, null);
                return;
            }
            if (bean.ssid == null || bean.ssid.isEmpty()) {
                listener.onFailure(WIFI_MISSING, "No Wi-Fi network was given", null);
                return;
            }
            TuyaCloud.Product product = cloud.product(productIds.get(bean.uuid));
            DeviceBean device = new DeviceBean();
            device.devId = "dev" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            device.uuid = bean.uuid;
            device.mac = bean.mac;
            device.productId = product == null ? null : product.id;
            device.name = product == null ? bean.uuid : product.name;
            device.iconUrl = product == null ? null : product.icon;
            device.isOnline = true;
            cloud.addDevice(bean.homeId, device);
            listener.onSuccess(device);
        };
        pending.put(bean.uuid, activation);
        handler.postDelayed(activation, ACTIVATION_DELAY_MS);
    }

    /** Cancels the pending pairing of that device. */
    public void stopBleConfig(String uuid) {
        Runnable activation = pending.remove(uuid);
        if (activation != null) handler.removeCallbacks(activation);
    }
}
