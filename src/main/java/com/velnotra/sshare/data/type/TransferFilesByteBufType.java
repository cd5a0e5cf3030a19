/*
 * One-byte markers for a binary file transfer: transfer start, per-file start, content and end,
 * transfer end, and cancel, numbered 0 to 5.
 */
package com.velnotra.sshare.data.type;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum TransferFilesByteBufType {
    TRANSFER_START((byte)0),
    FILE_START((byte)1),
    FILE_CONTENT((byte)2),
    FILE_END((byte)3),
    TRANSFER_END((byte)4),
    TRANSFER_CANCEL((byte)5),
    ;

    @JsonValue
    public final byte value;

    TransferFilesByteBufType(byte value) {
        this.value = value;
    }

    /**
     * Compares primitive bytes, so a byte such as 6 or -1 returns null.
     */
    @JsonCreator
    public static TransferFilesByteBufType parseTransferFilesByteBufType(byte transferFilesByteBufType){
        return Arrays.stream(values()).filter(e -> e.value == transferFilesByteBufType).findAny().orElse(null);
    }
}
