/*
 * Three mirroring modes, each holding only a display label in its value field.
 */
package com.velnotra.sshare.data.type;

public enum MirroringModeType {
    IMAGE_QUALITY("画质优先"),
    AFFLUENT("流畅优先"),
    CUSTOMIZE("自定义模式"),
    ;
    public final String value;

    MirroringModeType(String value) {
        this.value = value;
    }
}
