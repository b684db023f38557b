/*
 * Resolves a React Native promise with the current Wi-Fi network's SSID and signal strength, or
 * with null when there is none. Below Android S it reads WifiManager's connection info and
 * resolves at once. From S on, it first checks that the active network is a connected Wi-Fi one.
 * It then registers a network callback that resolves and unregisters itself on the first
 * capabilities update or on unavailability. getSsidFromWifiInfo normalises the SSID for both
 * paths.
 */
package net.elvazo.ElvaZo.espressif;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

public final class WifiHelper {
    public static void getActiveNetwork(Promise promise, ConnectivityManager connectivityManager, WifiManager wifiManager) {
        // On older releases getConnectionInfo still carries the SSID, so the promise is settled
        // synchronously and the method returns before the callback path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            WritableMap networkMap = Arguments.createMap();
            networkMap.putString("name", getSsidFromWifiInfo(wifiInfo));
            networkMap.putInt("rssi", wifiInfo.getRssi());
            promise.resolve(networkMap);
            return;
        }

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only a connected Wi-Fi active network leads to a callback. Anything else, including no
        // active network at all, resolves null straight away.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            // On S and later the SSID is only available through a callback that asks for location info
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), new ConnectivityManager.NetworkCallback(ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO) {
                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                    // The cast relies on the request being filtered to TRANSPORT_WIFI, whose
                    // transport info is a WifiInfo.
                    WifiInfo wifiInfo = (WifiInfo) networkCapabilities.getTransportInfo();
                    WritableMap networkMap = Arguments.createMap();
                    networkMap.putString("name", getSsidFromWifiInfo(wifiInfo));
                    networkMap.putInt("rssi", wifiInfo.getRssi());
                    // Unregistering before resolving keeps later capability changes from calling
                    // resolve again on an already settled promise.
                    connectivityManager.unregisterNetworkCallback(this);
                    promise.resolve(networkMap);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    connectivityManager.unregisterNetworkCallback(this);
                    // Reports no network as null, the same value the non-Wi-Fi branch sends.
                    promise.resolve(null);
                }
            });
        } else {
            promise.resolve(null);
        }
    }

    /**
     * Returns "" for null or the unknown-SSID placeholder. Otherwise surrounding quotes are dropped,
     * so "\"Home\"" becomes Home, and a bare hex SSID stays as it is.
     */
    public static String getSsidFromWifiInfo(WifiInfo wifiInfo) {
        if (wifiInfo == null || WifiManager.UNKNOWN_SSID.equals(wifiInfo.getSSID())) {
            return "";
        }

        // Strip the surrounding quotes from the SSID
        String ssid = wifiInfo.getSSID();
        // Quotes are stripped only when present at both ends, so a value with just a leading or a
        // trailing quote comes back unchanged.
        return ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
    }
}
