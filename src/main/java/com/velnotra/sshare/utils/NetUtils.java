package com.velnotra.sshare.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velnotra.sshare.application.NetworkUtils;
import com.velnotra.sshare.data.type.NetworkStatus;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.function.Predicate;

/**
 * Network state and the device's own IPv4 addresses.
 */
public class NetUtils {

    /**
     * Whether any network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        // Same test as NetStateUtil.isConn.
        NetworkInfo networkInfo = NetworkUtils.getNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The kind of the active network; any connected network that is not Wi-Fi counts as mobile.
     */
    public static NetworkStatus getNetworkStatus(Context context) {
        NetworkInfo networkInfo = NetworkUtils.getNetworkInfo(context);
        if (networkInfo == null || !networkInfo.isConnected()) {
            return NetworkStatus.NETWORK_NONE;
        }
        // Ethernet counts as mobile here, unlike getAPNType, which returns 3 for it.
        return NetworkUtils.isWiFi(networkInfo) ? NetworkStatus.NETWORW_WIFI : NetworkStatus.NETWORK_MOBILE;
    }

    /**
     * 0 no network, 1 Wi-Fi, 2 mobile, 3 any other (wired).
     */
    public static int getAPNType(Context context) {
        NetworkInfo networkInfo = NetworkUtils.getNetworkInfo(context);
        if (networkInfo == null || !networkInfo.isConnected()) {
            return 0;
        }
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_MOBILE:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * Whether the active network is Wi-Fi (callers show the SSID if so, "wired" otherwise).
     */
    public static boolean isWifiEnabled(Context context) {
        return NetworkUtils.isWiFi(NetworkUtils.getNetworkInfo(context));
    }

    /**
     * The address peers reach this device at: the Wi-Fi one if there is one, else that of any
     * other interface that is up. Loopback only when the device has no other, so the caller always
     * gets an address.
     */
    public static InetAddress getAPLocalIp() {
        // Wi-Fi is preferred over any other interface, such as mobile data, when both are up.
        InetAddress address = getWirelessIp();
        if (address == null) {
            // The first interface the system lists that is up and has an IPv4 address wins.
            address = findIpv4(name -> true);
        }
        return address != null ? address : InetAddress.getLoopbackAddress();
    }

    /**
     * The IPv4 address of the Wi-Fi interface (wlan*), or null.
     */
    public static InetAddress getWirelessIp() {
        return findIpv4(name -> name.startsWith("wlan"));
    }

    /**
     * The IPv4 address of the wired interface (eth*), or null.
     */
    public static InetAddress getLocalIp() {
        return findIpv4(name -> name.startsWith("eth"));
    }

    /**
     * Returns the first IPv4, non-loopback address of an up, non-loopback interface whose name
     * passes the test. IPv6 addresses are skipped.
     */
    private static InetAddress findIpv4(Predicate<String> interfaceName) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // Null when the device has no interfaces at all.
            if (interfaces == null) {
                return null;
            }
            for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                // A SocketException from any one interface ends the whole search with null.
                if (!networkInterface.isUp() || networkInterface.isLoopback()
                        || !interfaceName.test(networkInterface.getName())) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address;
                    }
                }
            }
        } catch (SocketException e) {
            // Interfaces not readable: no address.
        }
        return null;
    }
}
