package com.velnotra.sshare.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnotra.sshare.application.App;

/**
 * Static access to the app's shared preferences (keys in {@link SharePrefConstant}). There is no
 * init call: the context is the application's, set in {@link App#onCreate()}.
 */
public class SharePrefManager {

    private static final String PREF_NAME = "sshare_pref";

    private static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
