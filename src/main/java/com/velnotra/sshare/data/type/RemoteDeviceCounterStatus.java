/*
 * Single-constant status tag; UPDATE is the only value it holds.
 */
package com.velnotra.sshare.data.type;

public enum RemoteDeviceCounterStatus {
    UPDATE
}
