/*
 * Runs the signaling TCP server. Each accepted connection gets a pipeline that splits the byte
 * stream at line ends, converts frames to and from strings, and watches for idle time. Messages
 * then pass through the business, device-info, cast-screen, transfer-file and screencast-file
 * handlers. bind must come before getPort, because getPort reads the port from the future that
 * bind stores. close closes the listening channel and shuts down both event loop groups.
 */
package com.velnotra.sshare.service.signaling.server;

import com.velnotra.sshare.data.type.ConnectionType;
import com.velnotra.sshare.service.BusinessListener;
import com.velnotra.sshare.service.signaling.handler.BusinessHandler;
import com.velnotra.sshare.service.signaling.handler.CastScreenHandler;
import com.velnotra.sshare.service.signaling.handler.DeviceInfoHandler;
import com.velnotra.sshare.service.signaling.handler.ScreencastFileHandler;
import com.velnotra.sshare.service.signaling.handler.TransferFileHandler;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.InetSocketAddress;

/**
 * 信令TCP服务端
 */
public class SignalingTcpServer {
    /**
     * Set by bind and null until then; close checks for that.
     */
    private ChannelFuture channelFuture;

    /**
     * Passed as SO_BACKLOG, the limit on queued connections that have not yet been accepted.
     */
    private static final int BACKLOG = 1024;
    private final ServerBootstrap serverBootstrap = new ServerBootstrap();
    /**
     * The parent group accepts connections, and the child group serves the I/O of each accepted
     * channel.
     */
    private final EventLoopGroup parentGroup = new NioEventLoopGroup();
    private final EventLoopGroup childGroup = new NioEventLoopGroup();

    public SignalingTcpServer(final BusinessListener businessListener) {
        serverBootstrap.group(parentGroup, childGroup);
        serverBootstrap.option(ChannelOption.SO_BACKLOG, BACKLOG);
        serverBootstrap.channel(NioServerSocketChannel.class);
        // initChannel runs once for each accepted connection, so every connection gets fresh
        // handler instances that all share the one BusinessListener.
        serverBootstrap.childHandler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) throws Exception {
                ChannelPipeline pipeline = ch.pipeline();
                // A maximum frame length of Integer.MAX_VALUE means a line is never rejected for
                // its length.
                pipeline.addLast(new LineBasedFrameDecoder(Integer.MAX_VALUE))   // 基于行的消息拆包器
                        .addLast(new StringDecoder())   // 字符串解码器
                        .addLast(new StringEncoder())   // 字符串编码器
                        .addLast(new IdleStateHandler(5, 5, 0))  // Netty提供的空闲检测
                        .addLast(new BusinessHandler())
                        .addLast(new DeviceInfoHandler(ConnectionType.SERVER, businessListener))
                        .addLast(new CastScreenHandler(businessListener))
                        .addLast(new TransferFileHandler(businessListener))
                        .addLast(new ScreencastFileHandler(businessListener));
            }
        });
    }

    public ChannelFuture bind() {
        // Port 0 lets the operating system choose a free port, and bind is asynchronous, so
        // getPort gives a valid answer only after this future has completed.
        channelFuture = serverBootstrap.bind(0);
        return channelFuture;
    }

    public int getPort() {
        final InetSocketAddress localAddress = (InetSocketAddress) channelFuture.channel().localAddress();
        return localAddress.getPort();
    }

    public void close() {
        if (channelFuture != null) {
            channelFuture.channel().close();
        }
        // The groups are shut down even if bind was never called.
        parentGroup.shutdownGracefully();
        childGroup.shutdownGracefully();
    }
}
