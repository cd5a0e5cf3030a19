package com.velnotra.sshare.bean;

/**
 * EventBus event: the network changed. Type -1 means no network is connected, 1 means one is (the
 * main screen then reads the network name again).
 */
public class NetworkChangeMessage {

    /**
     * Final, so one posted event reads the same for every subscriber.
     */
    private final int networkType;

    public NetworkChangeMessage(int networkType) {
        this.networkType = networkType;
    }

    public int getNetworkType() {
        return networkType;
    }
}
