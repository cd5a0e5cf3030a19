package com.velnotra.sshare.utils.rom;

import android.util.Log;

/**
 * Debug logging under one tag.
 */
public class LogUtil {

    private static final String TAG = "SShare";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
