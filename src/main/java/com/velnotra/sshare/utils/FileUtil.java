package com.velnotra.sshare.utils;

import android.os.Environment;

import com.velnotra.sshare.application.App;

import java.io.File;
import java.util.List;

public class FileUtil {

    /**
     * Root of a mounted removable volume (USB drive or SD card), or "" when there is none.
     */
    public static String getUsbPath() {
        File[] dirs = App.getContext().getExternalFilesDirs(null);
        for (File dir : dirs) {
            // Entries can be null for an unavailable volume. Internal shared storage is skipped
            // because it is not removable.
            if (dir != null && Environment.isExternalStorageRemovable(dir)
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                // The app's folder is <volume>/Android/data/<package>/files.
                String path = dir.getAbsolutePath();
                int end = path.indexOf(File.separator + "Android" + File.separator);
                // For example, /storage/1234-ABCD/Android/data/pkg/files gives /storage/1234-ABCD.
                // Without the marker, the whole path is returned.
                return end < 0 ? path : path.substring(0, end);
            }
        }
        return "";
    }

    /**
     * Total size in bytes of the files.
     */
    public static long getFilesSize(List<File> files) {
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        return size;
    }
}
