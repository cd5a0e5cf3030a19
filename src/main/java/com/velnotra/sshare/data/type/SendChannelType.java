/*
 * Delivery channels, phone or mail, written to JSON as 0 and 1.
 */
package com.velnotra.sshare.data.type;

import com.fasterxml.jackson.annotation.JsonValue;

public enum SendChannelType {
    PHONE(0),
    MAIL(1),
    ;

    @JsonValue
    public final int value;

    SendChannelType(int value) {
        this.value = value;
    }
}
