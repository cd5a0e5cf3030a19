/*
 * Single-constant marker enum; UPDATE is the only status it can carry.
 */
package com.velnotra.sshare.data.type;

public enum CounterControlStatus {
    UPDATE
}
