/*
 * Device form factors serialized as lowercase strings.
 */
package com.velnotra.sshare.data.type;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum DeviceType {
    PC("pc"),
    PHONE("phone"),
    PAD("pad"),
    ;



    @JsonValue
    public final String value;

    DeviceType(String value) {
        this.value = value;
    }

    /**
     * Calls equals on each constant's value, so null input is allowed; anything other than "pc",
     * "phone" or "pad" returns null.
     */
    @JsonCreator
    public static DeviceType parseDeviceType(String deviceType){
        if(PC.value.equals(deviceType)) return PC;
        if(PHONE.value.equals(deviceType)) return PHONE;
        if(PAD.value.equals(deviceType)) return PAD;
        return null;
    }

}
