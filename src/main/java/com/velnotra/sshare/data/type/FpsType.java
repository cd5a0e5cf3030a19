/*
 * Supported frame rates, each carrying its frames-per-second count, 15 or 30.
 */
package com.velnotra.sshare.data.type;

public enum FpsType {
    FPS_15(15),
    FPS_30(30),
    ;

    public final int value;

    FpsType(int value) {
        this.value = value;
    }
}
