/*
 * Change kinds for confirmation requests: add, remove or update.
 */
package com.velnotra.sshare.data.type;

public enum RequestConfirmStatus {
    ADD,
    REMOVE,
    UPDATE
}
