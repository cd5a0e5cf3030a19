/*
 * Groups what is known about one connected device: its connection type, the local and remote
 * DeviceInfo, and the Netty Channel used to reach it.
 */
package com.velnotra.sshare.data;

import com.velnotra.sshare.data.type.ConnectionType;

import io.netty.channel.Channel;

/**
 * 给本地所有连接到SShare的设备的封装
 */
public class ConnectionDeviceInfo {
    /**
     * 用于本地连接设置
     */
    private ConnectionType connectionType;

    /**
     * 用户本地设备信息
     */
    private DeviceInfo deviceInfo;

    /**
     * 远程设备信息
     */
    private DeviceInfo remoteDeviceInfo;

    /**
     * 连接通道，用于发送给本地设备的
     */
    private Channel channel;

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getRemoteDeviceInfo() {
        return remoteDeviceInfo;
    }

    public void setRemoteDeviceInfo(DeviceInfo remoteDeviceInfo) {
        this.remoteDeviceInfo = remoteDeviceInfo;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    /**
     * Both DeviceInfo fields must be set, or this throws NullPointerException. Each default random
     * number lies in 0 to 99, so the sum lies in 0 to 198 unless setRandomNumber changed one of
     * them.
     */
    public int getRandomNumberSum() {
        return deviceInfo.getRandomNumber() + remoteDeviceInfo.getRandomNumber();
    }
}
