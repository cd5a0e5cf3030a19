/*
 * Static device helpers: a device id read from ANDROID_ID, a display name whose settings source
 * depends on the device model, a file's MD5 as hex text, and the free space on external storage.
 * Each method reads its data fresh from system settings, the file system or Build on every call.
 */
package com.velnotra.sshare.application;

import android.content.ContentResolver;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Hex;

public class GeneralMethod {
    private static final String LIAN_OU_DEFAULT_DEVICE_NAME = "GARRARIO P1";

    public static String getDeviceId(ContentResolver contentResolver) {
        return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
    }

    /**
     * On the matching model, the global device name is read and its default value is replaced with
     * a localized name; every other device reads the secure bluetooth_name setting, and either
     * lookup may return null.
     */
    public static String getDeviceName(ContentResolver contentResolver) {
        String deviceName;
        if (isLianOuDevice()) {
            deviceName = Settings.Global.getString(contentResolver, Settings.Global.DEVICE_NAME);
            if (LIAN_OU_DEFAULT_DEVICE_NAME.equals(deviceName)) {
                deviceName = "莲偶P1";
            }
        } else {
            deviceName = Settings.Secure.getString(contentResolver, "bluetooth_name");
        }

        return deviceName;
    }

    public static boolean isLianOuDevice() {
        return LIAN_OU_DEFAULT_DEVICE_NAME.equals(Build.MODEL);
    }


    /**
     * 获得 MD5
     */
    public static String getMD5(File file) {
        // Reads the file in 8 KB chunks, so memory use stays flat for large files; the 16-byte
        // digest becomes 32 lowercase hex characters.
        FileInputStream fis = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int length = -1;
            while ((length = fis.read(buffer)) != -1) {
                md5.update(buffer, 0, length);
            }
            return new String(Hex.encodeHex(md5.digest()));
        } catch (Exception e) {
            throw new IllegalStateException("MD5 of " + file, e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * 外部存储是否可用
     */
    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 获取SD卡的剩余空间,返回结果为字节byte
     */
    public static long getFreeSpace() {
        // Returns -1 when storage is not mounted, which keeps that case apart from a real 0 bytes
        // free; for example, 1000 available blocks of 4096 bytes give 4,096,000.
        if (!isSDCardEnable())
            return -1;
        File sdcardDir = Environment.getExternalStorageDirectory();

        StatFs statFs = new StatFs(sdcardDir.getPath());
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();

    }
}
