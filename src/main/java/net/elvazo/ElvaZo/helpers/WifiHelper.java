/*
 * Reports the SSID and WifiInfo of the current Wi-Fi connection through a callback. Below Android
 * 12 the info is read directly from WifiManager, and the callback runs before the method returns.
 * From Android 12 on, the active network is first checked to be a connected Wi-Fi network. A Wi-Fi
 * network callback is then registered that answers once, later and asynchronously, and unregisters
 * itself. getSsidFromWifiInfo turns the raw info into a plain SSID on both paths.
 */
package net.elvazo.ElvaZo.helpers;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public final class WifiHelper {
    public interface IGetActiveNetworkCallback {
        void onNetworkRetrieved(String ssid, WifiInfo info);
        void onNoNetworkFound();
        void onError(String error);
    }

    public static void getActiveNetwork(final ConnectivityManager connectivityManager, final WifiManager manager, final IGetActiveNetworkCallback callback) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            WifiInfo wifiInfo = manager.getConnectionInfo();
            callback.onNetworkRetrieved(getSsidFromWifiInfo(wifiInfo), wifiInfo);
        }
        else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Any active network that is not connected Wi-Fi, including no active network at all,
            // ends at once with onNoNetworkFound.
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                connectivityManager.registerNetworkCallback(
                        new NetworkRequest.Builder()
                                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                                .build(),
                        new ConnectivityManager.NetworkCallback(ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO) {
                            @Override
                            public void onUnavailable() {
                                super.onUnavailable();
                                callback.onNoNetworkFound();
                                connectivityManager.unregisterNetworkCallback(this);
                            }

                            @Override
                            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                                super.onCapabilitiesChanged(network, networkCapabilities);
                                // The request limits matches to Wi-Fi transport, so the transport
                                // info is taken to be a WifiInfo.
                                WifiInfo wifiInfo = (WifiInfo) networkCapabilities.getTransportInfo();
                                callback.onNetworkRetrieved(getSsidFromWifiInfo(wifiInfo), wifiInfo);
                                connectivityManager.unregisterNetworkCallback(this);
                            }
                        }
                );
            } else {
                callback.onNoNetworkFound();
            }
        }
    }

    public static String getSsidFromWifiInfo(WifiInfo wifiInfo) {
        // A null info or the unknown-SSID placeholder gives an empty SSID.
        if(wifiInfo == null || WifiManager.UNKNOWN_SSID.equals(wifiInfo.getSSID())) {
            return "";
        }
        // A UTF-8 SSID is reported wrapped in quotes, which are stripped; any other is bare hex
        String ssid = wifiInfo.getSSID();
        // For example, a reported SSID of "Home" with its surrounding quotes becomes Home.
        return ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
    }
}
