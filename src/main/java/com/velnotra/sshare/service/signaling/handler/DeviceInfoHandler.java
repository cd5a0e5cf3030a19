/*
 * Runs the device-information handshake for one signaling channel and reports the peer's lifecycle
 * to BusinessListener. The client side announces its own DeviceInfo when the channel becomes
 * active. The server side answers with its own after the first DeviceInfo it receives. A
 * one-minute timer closes the channel if no peer info has arrived by then. The peer info is stored
 * on the channel and handed to connectDeviceInfo, then passed to removeDeviceInfo on teardown, on
 * any writability change and on exceptions.
 */
package com.velnotra.sshare.service.signaling.handler;

import android.util.Log;

import com.velnotra.sshare.data.DeviceInfo;
import com.velnotra.sshare.data.SignalingData;
import com.velnotra.sshare.data.type.ConnectionType;
import com.velnotra.sshare.data.type.SignalingType;
import com.velnotra.sshare.service.BusinessListener;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.util.AttributeKey;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

public class DeviceInfoHandler extends SimpleChannelInboundHandler<DeviceInfo> {

    private static final String TAG = "DeviceInfoHandler";

    /**
     * Channel attribute that holds the peer's DeviceInfo once it has been received.
     */
    public static final AttributeKey<DeviceInfo> REMOTE_DEVICE_KEY = AttributeKey.valueOf("remoteDeviceKey");

    private final ConnectionType connectionType;
    private final DeviceInfo deviceInfo;
    private final BusinessListener businessListener;

    /**
     * Null until the peer's DeviceInfo arrives; the timeout check and the server's one-time reply
     * both test it.
     */
    private DeviceInfo remoteDeviceInfo;

    public DeviceInfoHandler(ConnectionType connectionType, BusinessListener businessListener) {
        this.connectionType = connectionType;
        this.deviceInfo = businessListener.getDeviceInfo();
        this.businessListener = businessListener;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        if (connectionType == ConnectionType.CLIENT) {
            // BusinessHandler flushes every write it handles, so this write goes out without a
            // separate flush.
            ctx.write(new SignalingData(SignalingType.DEVICE_INFO,deviceInfo));
        }
        // 一分钟内没有接收到对方消息，则关闭连接
        ctx.channel().eventLoop().schedule(() -> {
            if (remoteDeviceInfo == null) {
                ctx.channel().close();
            }
        }, 1, TimeUnit.MINUTES);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, DeviceInfo msg) throws Exception {
        // 作为服务端连接成功后，发送设备信息
        if (remoteDeviceInfo == null && connectionType == ConnectionType.SERVER) {
            ctx.channel().writeAndFlush(new SignalingData(SignalingType.DEVICE_INFO,deviceInfo));
        }
        remoteDeviceInfo = msg;
        // Connection time and host address are filled in on the received object; the address comes
        // from the socket, not from the message.
        remoteDeviceInfo.setConnectionTime(System.currentTimeMillis());
        ctx.channel().attr(REMOTE_DEVICE_KEY).set(remoteDeviceInfo);
        InetSocketAddress socketAddress = (InetSocketAddress) ctx.channel().remoteAddress();
        remoteDeviceInfo.setHostAddress(socketAddress.getHostString());
        businessListener.connectDeviceInfo(connectionType, deviceInfo, remoteDeviceInfo, ctx.channel());
    }

    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
        super.handlerRemoved(ctx);
        // Runs when the channel is torn down; remoteDeviceInfo is still null here if the handshake
        // never completed.
        businessListener.removeDeviceInfo(connectionType, deviceInfo, remoteDeviceInfo, ctx.channel());
    }

    @Override
    public void channelWritabilityChanged(ChannelHandlerContext ctx) throws Exception {
        Log.e(TAG, "channelWritabilityChanged");
        businessListener.removeDeviceInfo(connectionType, deviceInfo, remoteDeviceInfo, ctx.channel());
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // The exception is logged and consumed here without closing the channel, and the listener
        // is also asked to initialise its NSD service.
        Log.e(TAG, cause.getMessage(), cause);
        businessListener.removeDeviceInfo(connectionType, deviceInfo, remoteDeviceInfo, ctx.channel());
        businessListener.initNsdService();
    }
}
