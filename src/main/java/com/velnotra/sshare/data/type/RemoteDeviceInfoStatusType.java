/*
 * Status tag enum with UPDATE as its one and only constant.
 */
package com.velnotra.sshare.data.type;

public enum RemoteDeviceInfoStatusType {
    UPDATE
}
