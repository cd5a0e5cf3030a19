/*
 * Two-valued flag telling whether a connection plays client or server.
 */
package com.velnotra.sshare.data.type;

public enum ConnectionType {
    CLIENT,
    SERVER
}
