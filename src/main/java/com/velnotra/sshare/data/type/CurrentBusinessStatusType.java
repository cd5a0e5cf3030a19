/*
 * Seven activity states covering casting, file transfer and document display, plus NONE.
 */
package com.velnotra.sshare.data.type;

public enum CurrentBusinessStatusType {
    CASTING,
    ACCEPTING_SCREENCAST,
    TRANSFER_FILE,
    ACCEPTING_TRANSFER_FILE,
    DOCUMENT,
    DOCUMENT_DISPLAY,
    NONE,
}
