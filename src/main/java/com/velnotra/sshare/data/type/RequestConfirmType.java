/*
 * Six kinds of confirmation request, from screen casting to rejection messages.
 */
package com.velnotra.sshare.data.type;

public enum RequestConfirmType {
    CAST_SCREEN,
    TRANSFER_FILE,
    SCREENCAST_FILE,
    LARGE_FILE_CONFIRMATION,
    COUNTER_CONTROL_CONFIRMATION,
    REJECT_MESSAGE
}
