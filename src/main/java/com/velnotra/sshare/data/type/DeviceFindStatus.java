/*
 * Add, remove or update change kinds for device discovery events.
 */
package com.velnotra.sshare.data.type;

public enum DeviceFindStatus {
    ADD,
    REMOVE,
    UPDATE
}
