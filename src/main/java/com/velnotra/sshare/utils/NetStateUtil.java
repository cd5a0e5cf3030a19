package com.velnotra.sshare.utils;

import android.content.Context;
import android.net.NetworkInfo;

import com.velnotra.sshare.application.NetworkUtils;

/**
 * Whether the device has a connected network of any kind.
 */
public class NetStateUtil {

    public static boolean isConn(Context context) {
        NetworkInfo networkInfo = NetworkUtils.getNetworkInfo(context);
        // No active network gives null, which counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
