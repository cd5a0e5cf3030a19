/*
 * Network connection states with integer codes: mobile 0, none 1, wifi 2.
 */
package com.velnotra.sshare.data.type;

public enum NetworkStatus {
    NETWORK_MOBILE(0),
    NETWORK_NONE(1),
    NETWORW_WIFI(2),
    ;

    public final int value;

    NetworkStatus(int value) {
        this.value = value;
    }
}
