/*
 * Input sources for remote control events, written to JSON as lowercase strings and parsed back by
 * exact match.
 */
package com.velnotra.sshare.data.type;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum CounterControlType {
    TOUCH("touch"),
    MOUSE("mouse"),
    KEYBOARD("keyboard"),
    ANDROID("android"),
    ;
    @JsonValue
    public final String value;

    CounterControlType(String value) {
        this.value = value;
    }

    /**
     * Returns null for null or any unlisted string, including differently cased ones such as
     * "Touch".
     */
    @JsonCreator
    public static CounterControlType parseCounterControlType(String counterControlType){
        return Arrays.stream(values()).filter(e -> e.value.equals(counterControlType)).findAny().orElse(null);
    }
}
