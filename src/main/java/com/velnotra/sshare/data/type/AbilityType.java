/*
 * Capability flags a device can advertise, each serialized by Jackson as its camel-case string and
 * read back through the lookup below.
 */
package com.velnotra.sshare.data.type;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum AbilityType {
    CAST_SCREEN_CLIENT("castScreenClient"),
    CAST_SCREEN_SERVER("castScreenServer"),
    COUNTER_CONTROL("counterControl"),
    FILE_TRANSFER("fileTransfer"),
    FILE_MIRRORING("fileMirroring"),
    ;

    @JsonValue
    public final String value;

    AbilityType(String value) {
        this.value = value;
    }

    /**
     * Linear search over the constants; an unknown string or null yields null rather than an
     * exception.
     */
    @JsonCreator
    public static AbilityType parseAbilityType(String abilityType){
        return Arrays.stream(values()).filter(e -> e.value.equals(abilityType)).findAny().orElse(null);
    }

}
