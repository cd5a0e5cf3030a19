/*
 * Named video sizes; the constructor binds the second argument to height, so R_1080 has width 1080
 * and height 1920.
 */
package com.velnotra.sshare.data.type;

public enum VideoResolutionType {
    R_720("720P", 1080, 720),
    R_1080("1080P", 1920, 1080),
    R_2K("2K", 2560, 1440),
    R_4K("4K", 3840, 2160)
    ;
    public final String name;
    public final int width;
    public final int height;

    VideoResolutionType(String name, int height, int width) {
        this.name = name;
        this.width = width;
        this.height = height;
    }
}
