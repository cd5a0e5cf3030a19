/*
 * Keyboard input kinds written to JSON as the integer codes 0, 1 and 5, which are not contiguous.
 */
package com.velnotra.sshare.data.type;

import com.fasterxml.jackson.annotation.JsonValue;

public enum KeyboardType {
    SINGLE(0),
    ASSOCIATED_WORDS(1),
    COMBINATION_HEALTH(5),
    ;

    @JsonValue
    public final int value;

    KeyboardType(int value) {
        this.value = value;
    }
}
