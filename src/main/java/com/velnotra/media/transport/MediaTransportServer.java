/*
 * Runs a Netty TCP server that turns incoming bytes into media messages and routes them to a video
 * listener and an audio listener. Each accepted connection gets a pipeline of a new protocol
 * decoder followed by the two shared handlers. Decoding state is therefore kept per connection,
 * while the listeners are shared. Call bind before getPort or close, since both use the channel
 * that bind stores.
 */
package com.velnotra.media.transport;

import com.velnotra.media.transport.handler.AudioMediaDecoderHandler;
import com.velnotra.media.transport.handler.VideoMediaDecoderHandler;
import com.velnotra.media.transport.handler.YshMediaDecoder;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.io.IOException;
import java.net.InetSocketAddress;

public class MediaTransportServer {

    private static final int BACKLOG = 1024;

    private final ServerBootstrap serverBootstrap;

    private final EventLoopGroup parentGroup;

    private final EventLoopGroup childGroup;

    /**
     * One instance of each is added to every connection's pipeline, which relies on both being
     * marked sharable.
     */
    private VideoMediaDecoderHandler videoMediaDecoderHandler;
    private AudioMediaDecoderHandler audioMediaDecoderHandler;

    private ChannelFuture channelFuture;

    private Channel channel;

    private final int port;

    public MediaTransportServer(MediaProtocolType type, int port, MediaListener videoListener, MediaListener audioListener) throws IOException {
        this.port = port;
        //数据处理
        videoMediaDecoderHandler = new VideoMediaDecoderHandler(videoListener);
        audioMediaDecoderHandler = new AudioMediaDecoderHandler(audioListener);

        serverBootstrap = new ServerBootstrap();

        parentGroup = new NioEventLoopGroup();
        childGroup = new NioEventLoopGroup();

        serverBootstrap.group(parentGroup, childGroup);

        serverBootstrap.option(ChannelOption.SO_BACKLOG, BACKLOG);     //等待连接队列大小

        serverBootstrap.childOption(ChannelOption.TCP_NODELAY, true);   //不启动Nagel算法
        serverBootstrap.channel(NioServerSocketChannel.class);

        serverBootstrap.childHandler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel channel) throws Exception {
                //Pipeline
                ChannelPipeline pipeline = channel.pipeline();
                // The protocol is checked for each connection rather than at construction, so an
                // unsupported type fails only when a client connects.
                switch (type) {
                    case YSH:
                        // The decoder is new for each channel because it buffers partial messages.
                        // The video handler comes before the audio handler so that video messages
                        // are taken out first.
                        pipeline.addLast(new YshMediaDecoder());
                        pipeline.addLast(videoMediaDecoderHandler);
                        pipeline.addLast(audioMediaDecoderHandler);
                        break;
                    default:
                        throw new IllegalArgumentException("暂不支持协议");
                }
            }
        });
    }

    /**
     * Binding is asynchronous; the returned future reports when the port is open.
     */
    public ChannelFuture bind() {
        //创建通道
        channelFuture = serverBootstrap.bind(port);
        channel = channelFuture.channel();

        return channelFuture;
    }

    /**
     * Waits for the bind to finish, then reads the port actually bound, which differs from the
     * configured one when that is 0.
     */
    public int getPort() {
        try {
            channelFuture.sync();
        } catch (InterruptedException e) {
        }

        return ((InetSocketAddress) channel.localAddress()).getPort();
    }

    /**
     * Closes the listening channel and starts shutting down both thread groups without waiting for
     * them.
     */
    public void close() {
        channel.close();
        parentGroup.shutdownGracefully();
        childGroup.shutdownGracefully();
    }
}
