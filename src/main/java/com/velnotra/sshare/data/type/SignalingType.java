/*
 * Top-level signaling message categories, including ping and pong, serialized as camel-case
 * strings.
 */
package com.velnotra.sshare.data.type;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum SignalingType {
    DEVICE_INFO("deviceInfo"),
    CAST_SCREEN("castScreen"),
    TRANSFER_FILE("transferFile"),
    SCREENCAST_FILE("screencastFile"),
    PING("ping"),
    PONG("pong");

    @JsonValue
    public final String value;

    SignalingType(String value) {
        this.value = value;
    }

    /**
     * Streams over all constants for an exact match; an unknown or null string returns null, so
     * callers must check.
     */
    @JsonCreator
    public static SignalingType parseSignalingType(String signalingType){
        return Arrays.stream(values()).filter(e -> e.value.equals(signalingType)).findAny().orElse(null);
    }

}
