/*
 * Message kinds for the screencast-file exchange (request, response, close and video control),
 * serialized as camel-case strings.
 */
package com.velnotra.sshare.data.type;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum ScreencastFileType {
    SCREENCAST_FILE_REQUEST("screencastFileRequest"),
    SCREENCAST_FILE_RESPONSE("screencastFileResponse"),
    SCREENCAST_FILE_CLOSE("screencastFileClose"),
    VIDEO_CONTROL("videoControl"),
    ;
    @JsonValue
    public final String value;

    ScreencastFileType(String value) {
        this.value = value;
    }

    /**
     * Exact, case-sensitive lookup over all constants; null or an unknown type gives null, never
     * an exception.
     */
    @JsonCreator
    public static ScreencastFileType parseScreencastFileType(String type){
        return Arrays.stream(values()).filter(e -> e.value.equals(type)).findAny().orElse(null);
    }
}
