/*
 * Message kinds in the casting exchange, from request and response through close and cancel to the
 * counter-control messages, serialized as their camel-case strings.
 */
package com.velnotra.sshare.data.type;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum CastingType {
    CASTING_REQUEST("castingRequest"),
    CASTING_RESPONSE("castingResponse"),
    CASTING_CLOSE("castingClose"),
    CANCEL_SCREENCAST("cancelScreencast"),
    COUNTER_ACCUSATION_REQUEST("counterAccusationRequest"),
    COUNTER_ACCUSATION_RESPONSE("counterAccusationResponse"),
    ANTI_CONTROL_AUTHORITY("antiControlAuthority"),
    COUNTER_CONTROL("counterControl"),
    ;
    @JsonValue
    public final String value;

    CastingType(String value) {
        this.value = value;
    }

    /**
     * Matches the exact, case-sensitive string; "castingrequest" or null returns null, so callers
     * must handle an absent type.
     */
    @JsonCreator
    public static CastingType parseCastingType(String castingType){
        return Arrays.stream(values()).filter(e -> e.value.equals(castingType)).findAny().orElse(null);
    }
}
