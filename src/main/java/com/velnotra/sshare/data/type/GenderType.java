/*
 * Gender codes serialized as the integers 0 to 2.
 */
package com.velnotra.sshare.data.type;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum GenderType {
    UNKNOWN(0),
    MAN(1),
    GIRL(2),
    ;

    @JsonValue
    public final int value;

    GenderType(int value) {
        this.value = value;
    }

    /**
     * Any code besides 1 and 2, such as 7, maps to UNKNOWN, but a null Integer throws
     * NullPointerException when unboxed for the switch.
     */
    @JsonCreator
    public static GenderType transform(Integer gender) {
        switch (gender) {
            case 1:
                return MAN;
            case 2:
                return GIRL;
            default:
                return UNKNOWN;
        }
    }
}
