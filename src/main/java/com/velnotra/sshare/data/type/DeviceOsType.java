/*
 * Operating systems a peer may report, written to JSON as lowercase strings.
 */
package com.velnotra.sshare.data.type;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum DeviceOsType {
    ANDROID("android"),
    IOS("ios"),
    WINDOWS("windows"),
    MACOS("macos"),
    PAD_OS("pados"),
    ;
    @JsonValue
    public final String value;

    DeviceOsType(String value) {
        this.value = value;
    }

    /**
     * Chain of exact, case-sensitive comparisons made on the constant side, so a null os falls
     * through every check to null instead of throwing; "Android" also yields null.
     */
    @JsonCreator
    public static DeviceOsType parseDeviceOs(String os){
        if(ANDROID.value.equals(os)) return ANDROID;
        if(IOS.value.equals(os)) return IOS;
        if(WINDOWS.value.equals(os)) return WINDOWS;
        if(MACOS.value.equals(os)) return MACOS;
        if(PAD_OS.value.equals(os)) return PAD_OS;
        return null;
    }
}
