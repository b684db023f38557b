// Stand-in for the Tuya cloud and SDK (served by no registry here): an in-memory cloud of accounts,
// products, homes and devices, seeded from tuya-cloud.json and changed by the calls. It answers the
// SDK's user, request, home manager and data calls itself.
package com.tuya.smart.home.sdk;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.api.ITuyaHome;
import com.tuya.smart.home.sdk.api.ITuyaHomeDeviceStatusListener;
import com.tuya.smart.home.sdk.api.ITuyaHomeStatusListener;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IDeviceListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TuyaCloud {
    public static class Account {
        public String countryCode;
        public String uid;
        public String password;
        public String username;
    }

    public static class DataPoint {
        public String id;
        public String code;
        public String type;
    }

    public static class Product {
        public String id;
        public String name;
        public String icon;
        public List<DataPoint> dataPoints = new ArrayList<>();
    }

    /** The data file's shape. */
    public static class Seed {
        public List<Account> accounts = new ArrayList<>();
        public List<Product> products = new ArrayList<>();
        public List<HomeBean> homes = new ArrayList<>();
    }

    final Seed data;
    final TuyaSceneService sceneService = new TuyaSceneService(this);
    final TuyaActivator activator = new TuyaActivator(this);
    final TuyaBleOperator bleOperator;
    private User user;
    private final Map<String, IDeviceListener> deviceListeners = new HashMap<>();
    /** Each home listener with the id of the home it listens to. */
    private final Map<Object, Long> homeListeners = new IdentityHashMap<>();

    /**
     * All state lives in memory from the seed file on and nothing is written back, so changes end
     * with this object, while Tuya's cloud keeps them.
     */
    TuyaCloud(Context context) {
        try (InputStream in = TuyaCloud.class.getResourceAsStream("/tuya-cloud.json")) {
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException("The cloud's data file cannot be read", e);
        }
        bleOperator = new TuyaBleOperator(context);
    }

    // User

    public boolean isLogin() {
        return user != null;
    }

    /**
     * Accounts are checked against the seed and the callback runs before the method returns, where
     * Tuya's SDK signs in over the network; the sid is a fresh random UUID.
     */
    public void loginWithUid(String countryCode, String uid, String password, ILoginCallback callback) {
        for (Account account : data.accounts) {
            if (account.countryCode.equals(countryCode) && account.uid.equals(uid) && account.password.equals(password)) {
                user = new User(account.username, account.uid, UUID.randomUUID().toString());
                callback.onSuccess(user);
                return;
            }
        }
        callback.onError("USER_PASSWD_WRONG", "The account or the password is wrong");
    }

    public void logout(ILogoutCallback callback) {
        user = null;
        callback.onSuccess();
    }

    // API gateway: answers with what it received.

    public <T> void requestWithApiName(String api, String version, Map<String, Object> params, Class<T> type, ITuyaDataCallback<T> callback) {
        if (user == null) {
            callback.onError("USER_SESSION_LOSS", "Nobody is signed in");
            return;
        }
        JSONObject answer = answer(api, version, params);
        answer.put("uid", user.getUid());
        callback.onSuccess(type.cast(answer));
    }

    public <T> void requestWithApiNameWithoutSession(String api, String version, Map<String, Object> params, Class<T> type, ITuyaDataCallback<T> callback) {
        callback.onSuccess(type.cast(answer(api, version, params)));
    }

    private static JSONObject answer(String api, String version, Map<String, Object> params) {
        JSONObject answer = new JSONObject(true);
        answer.put("api", api);
        answer.put("version", version);
        answer.put("params", params);
        return answer;
    }

    // Homes

    public void createHome(String name, double lon, double lat, String geoName, List<String> rooms, ITuyaHomeResultCallback callback) {
        HomeBean home = new HomeBean();
        home.homeId = data.homes.stream().mapToLong(h -> h.homeId).max().orElse(0) + 1;
        home.name = name;
        home.lon = lon;
        home.lat = lat;
        home.geoName = geoName;
        home.rooms = new ArrayList<>(rooms);
        data.homes.add(home);
        callback.onSuccess(home);
    }

    public void queryHomeList(ITuyaGetHomeListCallback callback) {
        callback.onSuccess(new ArrayList<>(data.homes));
    }

    HomeBean homeBean(long homeId) {
        return data.homes.stream().filter(h -> h.homeId == homeId).findFirst().orElse(null);
    }

    ITuyaHome home(long homeId) {
        return new ITuyaHome() {
            @Override
            public void getHomeDetail(ITuyaHomeResultCallback callback) {
                HomeBean home = homeBean(homeId);
                if (home == null) callback.onError("HOME_NOT_EXIST", "No home with id " + homeId);
                else callback.onSuccess(home);
            }

            @Override
            public void registerHomeStatusListener(ITuyaHomeStatusListener listener) {
                homeListeners.put(listener, homeId);
            }

            @Override
            public void unRegisterHomeStatusListener(ITuyaHomeStatusListener listener) {
                homeListeners.remove(listener);
            }

            @Override
            public void registerHomeDeviceStatusListener(ITuyaHomeDeviceStatusListener listener) {
                homeListeners.put(listener, homeId);
            }

            @Override
            public void unRegisterHomeDeviceStatusListener(ITuyaHomeDeviceStatusListener listener) {
                homeListeners.remove(listener);
            }
        };
    }

    /** The listeners of the given type registered for a home. */
    <L> List<L> homeListeners(long homeId, Class<L> type) {
        List<L> listeners = new ArrayList<>();
        homeListeners.forEach((listener, listenedHomeId) -> {
            if (listenedHomeId == homeId && type.isInstance(listener)) listeners.add(type.cast(listener));
        });
        return listeners;
    }

    void addDevice(long homeId, DeviceBean device) {
        homeBean(homeId).deviceList.add(device);
        for (ITuyaHomeStatusListener listener : homeListeners(homeId, ITuyaHomeStatusListener.class)) {
            listener.onDeviceAdded(device.devId);
        }
    }

    // Devices and products

    /** Every device of every home. */
    private Stream<DeviceBean> devices() {
        return data.homes.stream().flatMap(home -> home.deviceList.stream());
    }

    public DeviceBean getDeviceBean(String devId) {
        return devices().filter(device -> device.devId.equals(devId)).findFirst().orElse(null);
    }

    public List<DeviceBean> getSubDeviceBean(String gatewayId) {
        return devices().filter(device -> gatewayId.equals(device.parentId)).collect(Collectors.toList());
    }

    /** The device's product's data points by id; null for an unknown device. */
    public Map<String, DataPoint> getSchema(String devId) {
        // The values are this stub's DataPoint, where Tuya's SDK gives SchemaBean.
        Product product = productOf(devId);
        if (product == null) return null;
        Map<String, DataPoint> schema = new LinkedHashMap<>();
        product.dataPoints.forEach(dp -> schema.put(dp.id, dp));
        return schema;
    }

    Product product(String productId) {
        return data.products.stream().filter(p -> p.id.equals(productId)).findFirst().orElse(null);
    }

    Product productOf(String devId) {
        DeviceBean device = getDeviceBean(devId);
        return device == null ? null : product(device.productId);
    }

    ITuyaDevice device(String devId) {
        if (getDeviceBean(devId) == null) return null;
        return new ITuyaDevice() {
            @Override
            public void registerDeviceListener(IDeviceListener listener) {
                deviceListeners.put(devId, listener);
            }

            @Override
            public void unRegisterDevListener() {
                deviceListeners.remove(devId);
            }

            // The data points are checked and stored at once and the listeners are told before the
            // callback runs, with no device involved, where Tuya's SDK sends them to the device.
            @Override
            public void publishDps(String dps, IResultCallback callback) {
                String error = setDps(devId, JSON.parseObject(dps));
                if (error != null) callback.onError("DP_NOT_EXIST", error);
                else callback.onSuccess();
            }
        };
    }

    /**
     * Sets the data points on the device and tells its listener and its home's listeners. Answers
     * the error, or null when every data point was set.
     */
    String setDps(String devId, Map<String, Object> dps) {
        DeviceBean device = getDeviceBean(devId);
        Product product = productOf(devId);
        if (device == null) return "No device with id " + devId;
        for (String dpId : dps.keySet()) {
            if (product == null || product.dataPoints.stream().noneMatch(dp -> dp.id.equals(dpId))) {
                return "The device " + devId + " has no data point " + dpId;
            }
        }
        device.dps.putAll(dps);
        IDeviceListener listener = deviceListeners.get(devId);
        if (listener != null) listener.onDpUpdate(devId, new LinkedHashMap<>(dps));
        for (HomeBean home : data.homes) {
            if (!home.deviceList.contains(device)) continue;
            for (ITuyaHomeDeviceStatusListener homeListener : homeListeners(home.homeId, ITuyaHomeDeviceStatusListener.class)) {
                homeListener.onDeviceDpUpdate(devId, JSON.toJSONString(dps));
            }
        }
        return null;
    }
}
