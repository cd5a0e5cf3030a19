package com.velnotra.sshare.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.velnotra.sshare.application.NetworkUtils;

/**
 * Wi-Fi name lookups. Both return "" rather than null, since callers call String methods on the
 * result.
 */
public class NetWorkUtil {

    /**
     * The SSID of the active Wi-Fi network without quotes, "" when the active network is not Wi-Fi.
     * The system reports "&lt;unknown ssid&gt;" when it hides the name (no location permission).
     */
    public static String getWifiName(Context context) {
        // No active Wi-Fi name gives "".
        return NetworkUtils.getNetworkNameOpt(context).orElse("");
    }

    /**
     * The SSID as the Wi-Fi service reports it (quoted, or "&lt;unknown ssid&gt;"), whatever network
     * is active.
     */
    public static String getWIFISSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // No Wi-Fi service or no connection info gives "", the same as no Wi-Fi.
        if (wifiManager == null || wifiManager.getConnectionInfo() == null) {
            return "";
        }
        String ssid = wifiManager.getConnectionInfo().getSSID();
        // A null SSID also becomes "", keeping the class's no-null promise.
        return ssid == null ? "" : ssid;
    }
}
