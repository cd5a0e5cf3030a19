/*
 * Reply codes to a casting request, written to JSON as the integers 0, 1 and 2.
 */
package com.velnotra.sshare.data.type;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum CastingResponseType {
    AGREE(0),
    REFUSE(1),
    DEVICE_BUSY(2);

    @JsonValue
    public final Integer value;

    CastingResponseType(Integer value) {
        this.value = value;
    }

    /**
     * Compares boxed Integers with equals, so null or an unlisted code such as 3 returns null.
     */
    @JsonCreator
    public static CastingResponseType parseCastingResponseType(Integer castingResponseType){
        return Arrays.stream(values()).filter(e -> e.value.equals(castingResponseType)).findAny().orElse(null);
    }
}
