/*
 * Server stages, declared in the order unregistered, registering, run.
 */
package com.velnotra.sshare.data.type;

public enum NsdServerStatusType {
    UNREGISTERED,
    REGISTERING,
    RUN
}
