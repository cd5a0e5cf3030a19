/*
 * Message kinds for a file transfer exchange (request, response and close), serialized as
 * camel-case strings.
 */
package com.velnotra.sshare.data.type;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum TransferFileType {
    TRANSFER_FILE_REQUEST("transferFileRequest"),
    TRANSFER_FILE_RESPONSE("transferFileResponse"),
    TRANSFER_FILE_CLOSE("transferFileClose"),
    ;

    @JsonValue
    public final String value;

    TransferFileType(String value) {
        this.value = value;
    }

    /**
     * Case-sensitive match on the value; null or an unlisted string yields null.
     */
    @JsonCreator
    public static TransferFileType parseTransferFileType(String transferFileType){
        return Arrays.stream(values()).filter(e -> e.value.equals(transferFileType)).findAny().orElse(null);
    }
}
