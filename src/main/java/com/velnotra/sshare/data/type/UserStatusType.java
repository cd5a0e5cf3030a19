/*
 * Account states with the sparse codes 0, 1, 10 and 100.
 */
package com.velnotra.sshare.data.type;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum UserStatusType {
    INACTIVATED(0),
    NORMAL(1),
    FREEZE(10),
    LOG_OUT(100),
    ;

    @JsonValue
    public final int value;

    UserStatusType(int value) {
        this.value = value;
    }

    /**
     * Codes between the listed ones, such as 2 or 50, return null, while a null argument throws
     * NullPointerException on unboxing.
     */
    @JsonCreator
    public static UserStatusType transform(Integer userState){
        switch (userState){
            case 0: return INACTIVATED;
            case 1: return NORMAL;
            case 10: return FREEZE;
            case 100: return LOG_OUT;
            default : return null;
        }
    }
}
