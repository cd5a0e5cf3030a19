// Stand-in for the ess file picker's EssMimeTypeCollection (com.ess.filepicker, not served here): finds the device's files of one type.
// Robolectric has no media store, so it reads the storage folders (external storage and its subfolders), at once on the calling thread.
package com.ess.filepicker.loader;

import android.os.Environment;

import androidx.fragment.app.FragmentActivity;

import com.ess.filepicker.model.EssFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class EssMimeTypeCollection {
    private EssMimeTypeCallbacks callbacks;

    /** The activity is not needed to read folders; loads report to callbacks until onDestroy. */
    public void onCreate(FragmentActivity activity, EssMimeTypeCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Reports every file of fileType ("DOCX", "XLSX", "PPT", "TXT", "PDF", "ZIP", or else an
     * extension) sorted by sortType: 0 name A-Z, 1 name Z-A, 2 newest first, 3 oldest first,
     * 4 smallest first, 5 largest first. loaderId names the page's load; loads here run at once,
     * so there is nothing to tell apart by it.
     */
    public void load(String fileType, int sortType, int loaderId) {
        if (callbacks == null) {
            return;
        }
        List<String> extensions = extensions(fileType);
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), extensions, files);
        files.sort(order(sortType));
        List<EssFile> result = new ArrayList<>();
        for (File file : files) {
            result.add(new EssFile(file));
        }
        callbacks.onFileLoad(result);
    }

    public void onDestroy() {
        if (callbacks != null) {
            callbacks.onFileReset();
            callbacks = null;
        }
    }

    private static List<String> extensions(String fileType) {
        switch (fileType.toUpperCase(Locale.ROOT)) {
            case "DOCX":
                return Arrays.asList("doc", "docx");
            case "XLSX":
                return Arrays.asList("xls", "xlsx");
            case "PPT":
                return Arrays.asList("ppt", "pptx");
            case "ZIP":
                return Arrays.asList("zip", "rar");
            default:
                return Collections.singletonList(fileType.toLowerCase(Locale.ROOT));
        }
    }

    /** Hidden files and folders are skipped. */
    private static void collect(File dir, List<String> extensions, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName();
            if (name.startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, extensions, out);
            } else {
                int dot = name.lastIndexOf('.');
                if (dot >= 0 && extensions.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT))) {
                    out.add(child);
                }
            }
        }
    }

    private static Comparator<File> order(int sortType) {
        Comparator<File> byName = Comparator.comparing(f -> f.getName().toLowerCase(Locale.ROOT));
        switch (sortType) {
            case 1:
                return byName.reversed();
            case 2:
                return Comparator.comparingLong(File::lastModified).reversed();
            case 3:
                return Comparator.comparingLong(File::lastModified);
            case 4:
                return Comparator.comparingLong(File::length);
            case 5:
                return Comparator.comparingLong(File::length).reversed();
            default:
                return byName;
        }
    }

    public interface EssMimeTypeCallbacks {
        void onFileLoad(List<EssFile> files);

        void onFileReset();
    }
}
