/*
 * Generic holder for a confirmation request: a RequestConfirmType and a payload of type T. The
 * four-argument constructor also records the Netty Channel and the ConnectionDeviceInfo.
 */
package com.velnotra.sshare.data;

import com.velnotra.sshare.data.type.RequestConfirmType;

import io.netty.channel.Channel;

public class RequestConfirmDevice<T> {

    private RequestConfirmType type;

    /**
     * Leaves channel and connectionDeviceInfo null, so their getters return null unless the
     * setters are used.
     */
    public RequestConfirmDevice(RequestConfirmType type, T data) {
        this.type = type;
        this.data = data;
    }


    public RequestConfirmDevice(RequestConfirmType type, Channel channel, ConnectionDeviceInfo connectionDeviceInfo,T data) {
        this.type = type;
        this.channel = channel;
        this.connectionDeviceInfo = connectionDeviceInfo;
        this.data = data;
    }

    public RequestConfirmType getType() {
        return type;
    }

    public void setType(RequestConfirmType type) {
        this.type = type;
    }

    /**
     * These fields are declared after the constructors but have no initialisers, so the values
     * assigned in the constructors are kept.
     */
    private Channel channel;

    private ConnectionDeviceInfo connectionDeviceInfo;

    private T data;

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public ConnectionDeviceInfo getConnectionDeviceInfo() {
        return connectionDeviceInfo;
    }

    public void setConnectionDeviceInfo(ConnectionDeviceInfo connectionDeviceInfo) {
        this.connectionDeviceInfo = connectionDeviceInfo;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
