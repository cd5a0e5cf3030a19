// Stand-in for the device's media decoder: Robolectric's MediaPlayer plays the device's MP4 files, each as long as its header says.
package com.velnotra.host;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

final class MediaFiles {
    private MediaFiles() {
    }

    /** A player given a path under one of the folders plays that file; other sources stay unknown. */
    static void install(File... folders) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (File folder : folders) {
                File file = find(folder, source);
                int duration = file == null ? -1 : duration(file);
                if (duration >= 0) {
                    return new ShadowMediaPlayer.MediaInfo(duration, 0);
                }
            }
            return null;
        });
    }

    private static File find(File dir, DataSource source) {
        File[] children = dir.listFiles();
        for (File child : children == null ? new File[0] : children) {
            File found = child.isDirectory() ? find(child, source) : DataSource.toDataSource(child.getPath()).equals(source) ? child : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Milliseconds from the movie header box (moov/mvhd), or -1 when the file has none. */
    private static int duration(File file) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            long left = file.length();
            while (left >= 8) {
                long size = in.readInt() & 0xFFFFFFFFL;
                String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "ISO-8859-1");
                if (type.equals("moov")) {
                    left = size - 8;
                    continue;
                }
                if (type.equals("mvhd")) {
                    boolean long64 = in.readByte() == 1;
                    in.skipBytes(3 + (long64 ? 16 : 8));
                    long timescale = in.readInt() & 0xFFFFFFFFL;
                    long units = long64 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                    return timescale == 0 ? -1 : (int) (units * 1000 / timescale);
                }
                if (size < 8) {
                    return -1;
                }
                in.skipBytes((int) (size - 8));
                left -= size;
            }
        } catch (IOException e) {
            return -1;
        }
        return -1;
    }
}
