package com.velnotra.sshare.utils;

import android.content.Context;

/**
 * Display checks.
 */
public class DisplayUtil {

    /**
     * Same test as {@link SettingUtils#isPad(Context)}.
     */
    public static boolean isPad(Context context) {
        // Delegates so both classes always give the same answer.
        return SettingUtils.isPad(context);
    }
}
