/*
 * Websocket message kinds; its single constant serializes as its snake-case string.
 */
package com.velnotra.sshare.data.type;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum WebsocketMessageType {
    APP_SMARTCONN_SEND_MEDIA_FILE("app_smartconn_send_media_file"),
    ;

    @JsonValue
    public final String value;

    WebsocketMessageType(String value) {
        this.value = value;
    }

    /**
     * Scans the constants for an exact match, so any other string or null yields null.
     */
    @JsonCreator
    public static WebsocketMessageType transform(String value){
        return Arrays.stream(values()).filter(e -> e.value.equals(value)).findAny().orElse(null);
    }
}
