/*
 * Sorts files into image, video or document, each with a display label and integer code, via three
 * converters: from the code, from a lowercase word, or from a file name.
 */
package com.velnotra.sshare.data.type;

import java.io.File;

public enum FileType {
    IMAGE("图片", 0),
    VIDEO("视频", 1),
    DOCUMENT("文档", 2),
    ;
    public final String name;
    public final Integer type;

    FileType(String name, int type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Switches on an unboxed Integer, so null throws NullPointerException; codes other than 0, 1
     * and 2 give null.
     */
    public static FileType transformFileType(Integer fileType) {
        switch (fileType) {
            case 0:
                return IMAGE;
            case 1:
                return VIDEO;
            case 2:
                return DOCUMENT;
        }
        return null;
    }

    /**
     * Exact lowercase words only; null or "Video" returns null.
     */
    public static FileType transformFileType(String fileType) {
        if ("video".equals(fileType)) {
            return VIDEO;
        } else if ("image".equals(fileType)) {
            return IMAGE;
        } else if ("document".equals(fileType)) {
            return DOCUMENT;
        }
        return null;
    }

    /**
     * Substring test on the whole lowercased name, video checks first: "Clip.MOV" becomes VIDEO,
     * "video_cover.png" is also VIDEO, and anything unmatched, even an empty name, becomes
     * DOCUMENT.
     */
    public static FileType transformFileType(File file) {
        String filename = file.getName().toLowerCase();
        if (filename.contains("video")
                || filename.contains("mp4")
                || filename.contains("webm")
                || filename.contains("mkv")
                || filename.contains("mov")) {
            return VIDEO;
        } else if (filename.contains("webp")
                || filename.contains("image")
                || filename.contains("jpeg")
                || filename.contains("jpg")
                || filename.contains("png")
                || filename.contains("heic")) {
            return IMAGE;
        }
        return DOCUMENT;
    }
}
