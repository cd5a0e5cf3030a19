/*
 * Clarity levels, each with a display label and a bitrate figure that doubles per step: 1280,
 * 2560, 5120.
 */
package com.velnotra.sshare.data.type;

public enum ClarityType {
    HD("高清", 1280),
    ULTRA_CLEAR("超清", 2560),
    ORIGINAL_PAINTING("原画", 5120),
    ;
    public final String name;
    public final int bitrate;

    ClarityType(String name, int bitrate) {
        this.name = name;
        this.bitrate = bitrate;
    }
}
