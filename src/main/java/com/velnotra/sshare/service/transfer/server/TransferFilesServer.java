/*
 * Builds a Netty server for one file batch: each accepted connection gets a decoder, an encoder
 * and its own transfer handler, so upload state belongs to that connection. Closing the connection
 * shuts down both event loop groups, which ends the server.
 */
package com.velnotra.sshare.service.transfer.server;

import com.velnotra.sshare.service.transfer.decoder.TransferFileDecoder;
import com.velnotra.sshare.service.transfer.encoder.TransferFileEncoder;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.io.File;

public class TransferFilesServer {

    /**
     * Maximum queue of connections waiting to be accepted.
     */
    private static final int BACKLOG=1024;

    private final ServerBootstrap serverBootstrap;

    private final EventLoopGroup parentGroup;

    private final EventLoopGroup childGroup;

    public TransferFilesServer(final File saveFile, ServerTransferFilesHandler.UploadStatusListener uploadStatusListener){

        if (saveFile==null){
            throw new IllegalArgumentException("saveFile不能为null");
        }
        serverBootstrap = new ServerBootstrap();
        parentGroup = new NioEventLoopGroup();
        childGroup = new NioEventLoopGroup();

        serverBootstrap.group(parentGroup,childGroup);
        serverBootstrap.option(ChannelOption.SO_BACKLOG,BACKLOG);
        // Disables Nagle's algorithm so small control frames, such as the 5-byte start reply, go
        // out without delay.
        serverBootstrap.childOption(ChannelOption.TCP_NODELAY,true);
        serverBootstrap.channel(NioServerSocketChannel.class);
        serverBootstrap.childHandler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) throws Exception {
                // 每个服务只接受一个传输连接，连接关闭后释放端口和线程
                ch.closeFuture().addListener(future -> {
                    parentGroup.shutdownGracefully();
                    childGroup.shutdownGracefully();
                });
                //解码
                ch.pipeline().addLast(new TransferFileDecoder())
                        //编码
                        .addLast(new TransferFileEncoder())
                        .addLast(new ServerTransferFilesHandler(saveFile,uploadStatusListener));
            }
        });
    }

    /**
     * Port 0 lets the operating system pick a free port; the caller reads the chosen port from the
     * returned future's channel once the bind completes.
     */
    public ChannelFuture bind(){
        return serverBootstrap.bind(0);
    }


}
