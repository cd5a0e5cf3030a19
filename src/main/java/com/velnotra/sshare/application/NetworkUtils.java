/*
 * Reads the name of the active Wi-Fi network. getNetworkName returns null unless the active
 * network is Wi-Fi, then takes the SSID from NetworkInfo extra info on API 27 and from WifiManager
 * on other versions, stripping double quotes either way. getNetworkNameOpt wraps that
 * possibly-null result in an Optional.
 */
package com.velnotra.sshare.application;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.Optional;

public class NetworkUtils {

    public static Optional<String> getNetworkNameOpt(Context context) {
        return Optional.ofNullable(getNetworkName(context));
    }

    /**
     * 获取wifi名称
     */
    public static String getNetworkName(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        if (!isWiFi(networkInfo)) {
            return null;
        }

        // O_MR1 is API level 27; on that version the name is only returned while connected and
        // when extra info is present, otherwise the method falls through to null.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            if (networkInfo.isConnected() && networkInfo.getExtraInfo() != null) {
                return networkInfo.getExtraInfo().replace("\"", "");
            }
        } else {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                // The SSID comes wrapped in quotes, so "Home" with its quotes becomes Home.
                return wifiManager.getConnectionInfo().getSSID().replace("\"", "");
            }
        }
        return null;
    }


    /**
     * 判断是不是wife连接
     */
    public static boolean isWiFi(NetworkInfo networkInfo) {
        // A null here means there is no active network, which counts as not Wi-Fi.
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 获取活动连接的网络状态
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
