/*
 * Playback commands start, pause, seekTo and complete, serialized as their string values.
 */
package com.velnotra.sshare.data.type;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum VideoControlType {
    START("start"),
    PAUSE("pause"),
    SEEK_TO("seekTo"),
    COMPLETE("complete")
    ;

    @JsonValue
    public final String value;

    VideoControlType(String value) {
        this.value = value;
    }

    /**
     * Exact string match; null or a different case such as "Pause" returns null.
     */
    @JsonCreator
    public static VideoControlType parseVideoControlType(String type){
        return Arrays.stream(values()).filter(e -> e.value.equals(type)).findAny().orElse(null);
    }
}
