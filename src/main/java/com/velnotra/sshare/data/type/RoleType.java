/*
 * Two roles a side can take: client or server.
 */
package com.velnotra.sshare.data.type;

public enum RoleType {
    CLIENT,
    SERVER
}
