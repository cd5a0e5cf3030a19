/*
 * Collects build details and device identifiers, returning an empty string instead of throwing
 * when an identifier cannot be read. getImei tries reflective TelephonyManager calls per slot
 * before the plain getDeviceId, and getMACAddress falls back from WifiManager to the wlan0 network
 * interface; both screen candidates through the shared valid check, which rejects empty or
 * all-zero values. Because these calls go through reflection or sit inside try blocks, a method
 * missing on the running platform, or a missing permission, ends as a caught exception. No state
 * is kept between calls.
 */
package com.garrario.usercenter.http;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.net.NetworkInterface;

public class DeviceUtils {

    /**
     * 获取设备的品牌：HUAWEI、XIAOMI
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 获取设备的制造商：
     * <br/>小米手机 Build.BRAND：Xiaomi
     * <br/>小米手机 Build.MANUFACTURER：Xiaomi
     * <br/>小米手机 Build.MODEL：MI 5S Plus
     * <br/>华为手机 Build.BRAND：HUAWEI
     * <br/>华为手机 Build.MANUFACTURER：HUAWEI
     * <br/>华为手机 Build.MODEL：PAR-AL00
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取当前设备的型号：
     * <br/>小米手机 Build.BRAND：Xiaomi
     * <br/>小米手机 Build.MANUFACTURER：Xiaomi
     * <br/>小米手机 Build.MODEL：MI 5S Plus
     * <br/>华为手机 Build.BRAND：HUAWEI
     * <br/>华为手机 Build.MANUFACTURER：HUAWEI
     * <br/>华为手机 Build.MODEL：PAR-AL00
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Attempts run in this order: getImei for slot 0, then slot 1, then getDeviceId for slot 0,
     * then slot 1, and finally the no-argument getDeviceId. The first result that passes valid is
     * returned. A call that throws inside invoke yields an empty string, which fails valid, so the
     * chain moves on to the next attempt.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String imei = invoke(tm, "getImei", 0);
                if (valid(imei)) {
                    return imei;
                }
                imei = invoke(tm, "getImei", 1);
                if (valid(imei)) {
                    return imei;
                }
                imei = invoke(tm, "getDeviceId", 0);
                if (valid(imei)) {
                    return imei;
                }
                imei = invoke(tm, "getDeviceId", 1);
                if (valid(imei)) {
                    return imei;
                }
                // The last fallback's result is returned without the valid check, so an empty or
                // all-zero ID can come back from here.
                return getDeviceId(tm);
            }
        } catch (Throwable e) {
            // ignored
        }
        // Reached when the telephony service is unavailable or an error escapes the calls above.
        return "";
    }

    private static String getDeviceId(TelephonyManager tm) {
        try {
            return tm != null ? tm.getDeviceId() : "";
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * An address from the Wi-Fi path has its colons stripped, for example aa:bb:cc:dd:ee:ff
     * becomes aabbccddeeff, which matches the colon-free hex that the wlan0 fallback builds. If an
     * exception is thrown, the value assigned last is returned.
     */
    public static String getMACAddress(Context context) {
        String macAddress = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    macAddress = wifiInfo.getMacAddress();
                    // Colons are removed only from an accepted address, so a rejected one keeps
                    // its original form.
                    if (validMac(macAddress)) {
                        macAddress = replace(macAddress, ":", "");
                    }
                }
            }
            // Runs when the Wi-Fi path gave nothing usable. If wlan0 is also absent, the earlier
            // value is returned unchanged, including a value that validMac rejected.
            if (!validMac(macAddress)) {
                NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
                if (networkInterface != null) {
                    macAddress = ConvertMacByte2String(networkInterface.getHardwareAddress());
                }
            }
        } catch (Throwable e) {
            // ignored
        }

        return macAddress;
    }

    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            return "";
        }
    }

    private static String replace(String s, String src, String tar) {
        return !empty(s) ? s.replace(src, tar) : s;
    }

    private static boolean validMac(String mac) {
        // The fixed address is compared in its colon-separated form, so this check must run before
        // replace removes the colons.
        return valid(mac) && !mac.equals("02:00:00:00:00:00");
    }

    /**
     * Writes each byte as two lowercase hex digits with no separator. Masking with 0xFF stops
     * negative bytes from sign-extending, so byte -1 becomes ff. A null array yields an empty
     * string.
     */
    private static String ConvertMacByte2String(byte[] nMacData) {
        StringBuilder stringBuilder = new StringBuilder();
        if (nMacData != null) {
            for (int i = 0; i < nMacData.length; i++) {
                stringBuilder.append(String.format("%02x", nMacData[i] & 0xFF));
            }
        }
        return stringBuilder.toString();
    }

    public static String getSerial() {
        return Build.SERIAL;
    }

    public static String getDcId() {
        return readPropertyAsString("ro.lianwu.dcid", "lianwu");
    }

    // The property is read, but the default value is always returned
    private static String readPropertyAsString(String property, String defaultValue) {
        try {
            empty(readProperty(property, ""));
        } catch (Throwable e) {
            // ignored
        }
        return defaultValue;
    }

    /**
     * Calls android.os.SystemProperties.get(String) through reflection; any failure, such as the
     * class or method not being found, returns defaultValue.
     */
    private static String readProperty(String name, String defaultValue) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            get.setAccessible(true);
            return (String) get.invoke(null, name);
        } catch (Throwable t) {
            return defaultValue;
        }
    }

    /**
     * Looks up a public method by name that takes one int and calls it with index. Any exception,
     * including NoSuchMethodException or an InvocationTargetException wrapping a permission error,
     * leaves the empty string as the result.
     */
    private static String invoke(TelephonyManager tm, String method, int index) {
        String v = "";
        if (tm != null) {
            try {
                Method m = tm.getClass().getMethod(method, int.class);
                v = (String) m.invoke(tm, index);
            } catch (Throwable e) {
                // ignored
            }
        }
        return v;
    }

    private static boolean valid(String v) {
        // A value is valid when it is non-empty and not made only of zeros, so 000000000000000 is
        // rejected while 0001 passes.
        return !empty(v) && !v.matches("[0]+");
    }

    private static boolean equalsIgnoreCase(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return true; // 两个都为null，视为相等
        }
        if (s1 == null || s2 == null) {
            return false; // 一个为null，另一个非null，视为不等
        }
        return s1.equalsIgnoreCase(s2); // 两个都非null，比较内容
    }

    private static boolean empty(String s) {
        // Both null and zero length count as empty.
        return s == null || s.length() <= 0;
    }


}
