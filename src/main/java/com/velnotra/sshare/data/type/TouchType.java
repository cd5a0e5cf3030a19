/*
 * Touch actions down, up and move, written to JSON as 0, 1 and 2.
 */
package com.velnotra.sshare.data.type;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum TouchType {
    DOWN(0),
    UP(1),
    MOVE(2),
    ;

    @JsonValue
    private final int value;

    TouchType(int value) {
        this.value = value;
    }

    /**
     * Takes a primitive int, so there is no null case; values outside 0 to 2 return null.
     */
    @JsonCreator
    public static TouchType parseTouchType(int touchType){
        return Arrays.stream(values()).filter(e -> e.value == touchType).findAny().orElse(null);
    }
}
