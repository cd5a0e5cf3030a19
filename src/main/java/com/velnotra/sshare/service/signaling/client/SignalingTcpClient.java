/*
 * Builds a Netty TCP client for the signaling link. Each connection gets its own pipeline that
 * splits the byte stream into newline-terminated lines, decodes them to strings and watches for
 * idle periods. It then passes them through the JSON dispatch handler and the business handlers,
 * which report to the shared BusinessListener. Outbound objects travel the same chain in reverse
 * and leave as encoded strings.
 */
package com.velnotra.sshare.service.signaling.client;

import com.velnotra.sshare.data.type.ConnectionType;
import com.velnotra.sshare.service.BusinessListener;
import com.velnotra.sshare.service.signaling.handler.BusinessHandler;
import com.velnotra.sshare.service.signaling.handler.CastScreenHandler;
import com.velnotra.sshare.service.signaling.handler.DeviceInfoHandler;
import com.velnotra.sshare.service.signaling.handler.ScreencastFileHandler;
import com.velnotra.sshare.service.signaling.handler.TransferFileHandler;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.timeout.IdleStateHandler;

public class SignalingTcpClient {

    /**
     * Longest line the frame decoder accepts, 1024 * 1024 = 1,048,576 bytes; a longer line makes
     * the decoder raise a TooLongFrameException instead of passing a frame on.
     */
    private static final int MAX_FRAME_LENGTH = 1024 * 1024;

    private final Bootstrap client;
    private final EventLoopGroup group;

    public SignalingTcpClient(BusinessListener businessListener) {
        client = new Bootstrap();
        group = new NioEventLoopGroup();
        client.group(group);
        client.channel(NioSocketChannel.class);
        client.handler(new ChannelInitializer<NioSocketChannel>() {
            @Override
            protected void initChannel(NioSocketChannel ch) throws Exception {
                // Order matters here. Inbound data runs top to bottom, so BusinessHandler turns
                // each line into a typed object before the later handlers check its type. Outbound
                // writes from a handler run upward through BusinessHandler, which serialises them,
                // and then reach StringEncoder.
                ch.pipeline()
                        // 按行拆分收到的消息
                        .addLast(new LineBasedFrameDecoder(MAX_FRAME_LENGTH))
                        .addLast(new StringDecoder())
                        .addLast(new StringEncoder())
                        .addLast(new IdleStateHandler(5, 5, 0))
                        .addLast(new BusinessHandler())
                        .addLast(new DeviceInfoHandler(ConnectionType.CLIENT, businessListener))
                        .addLast(new CastScreenHandler(businessListener))
                        .addLast(new TransferFileHandler(businessListener))
                        .addLast(new ScreencastFileHandler(businessListener));
            }
        });
    }

    /**
     * Returns without waiting for the connection; callers attach listeners to the returned future
     * to learn whether the connect succeeded.
     */
    public ChannelFuture connect(String host, int port) {
        ChannelFuture channelFuture = client.connect(host, port);
        // 每个客户端只建立一个连接，连接关闭后释放其线程
        channelFuture.channel().closeFuture().addListener(future -> group.shutdownGracefully());
        return channelFuture;
    }
}
