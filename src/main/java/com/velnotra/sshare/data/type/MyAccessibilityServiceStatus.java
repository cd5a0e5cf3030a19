/*
 * Single-constant enum used as a status tag; UPDATE is its only value.
 */
package com.velnotra.sshare.data.type;

public enum MyAccessibilityServiceStatus {
    UPDATE
}
