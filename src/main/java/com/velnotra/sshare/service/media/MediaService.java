/*
 * Base for the sending and receiving media sides. It holds the SShareCore that a subclass may set,
 * picks a directory for saved files, and fixes the release order: the core's share is stopped
 * first, then the subclass frees its own resources.
 */
package com.velnotra.sshare.service.media;

import android.text.TextUtils;
import android.util.Log;

import com.velnotra.sshare.core.SShareCore;
import com.velnotra.sshare.utils.FileUtil;

import java.io.File;

public abstract class MediaService {

    private static final String TAG = "MediaService";
    protected SShareCore sShareCore;

    /**
     * 获取文件保存 sshare 目录
     */
    protected String getSaveFilePath() {

        String usbPath = FileUtil.getUsbPath();
        Log.d(TAG, "usbPath====" + usbPath);
        // A non-empty USB path gets "sshare" plus a trailing separator appended; otherwise
        // "/sdcard/sshare/" is used. Either directory is created if absent.
        if (!TextUtils.isEmpty(usbPath)) {
            usbPath = usbPath + File.separator + "sshare" + File.separator;
            File file = new File(usbPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            usbPath = "/sdcard/sshare/";
            File file = new File(usbPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return usbPath;

    }

    public void release() {
        if (sShareCore != null) {
            // Skipped when no core was created, but releaseResource still runs.
            sShareCore.android_sslib_stop_share();
        }
        releaseResource();
    }

    /**
     * 释放资源
     */
    abstract void releaseResource();
}
