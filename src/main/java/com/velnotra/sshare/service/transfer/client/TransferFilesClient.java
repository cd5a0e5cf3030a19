/*
 * Wraps a Netty client for the file-transfer connection. The constructor builds a pipeline of the
 * transfer decoder and encoder, an idle-state handler and a single ClientTransferFilesHandler, and
 * the upload and cancel methods pass straight through to that handler. connect starts the
 * asynchronous connection and keeps its future, which close later uses to close the channel before
 * shutting down the event loop group.
 */
package com.velnotra.sshare.service.transfer.client;

import com.velnotra.sshare.data.UploadTransferFile;
import com.velnotra.sshare.service.transfer.decoder.TransferFileDecoder;
import com.velnotra.sshare.service.transfer.encoder.TransferFileEncoder;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.WriteBufferWaterMark;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

/**
 * 传输文件客户端
 */
public class TransferFilesClient {
    private ChannelFuture channelFuture;

    private final Bootstrap client = new Bootstrap();
    private final EventLoopGroup group = new NioEventLoopGroup();

    /**
     * This instance is what the upload and cancel calls reach, so it is the same handler that the
     * initializer places in the pipeline.
     */
    private final ClientTransferFilesHandler clientTransferFilesHandler = new ClientTransferFilesHandler();

    public TransferFilesClient() {
        client.group(group);
        client.channel(NioSocketChannel.class);
        // Disabling Nagle's algorithm sends small frames such as FILE_START at once instead of
        // holding them back.
        client.option(ChannelOption.TCP_NODELAY, true);
        //高水位为500KB字节，低水位为10KB字节，当发送缓冲区超过500KB时Channel变成"不可写"状态，降到10KB以下后恢复可写
        client.option(ChannelOption.WRITE_BUFFER_WATER_MARK, new WriteBufferWaterMark(10 * 1024, 500 * 1024));
        client.handler(new ChannelInitializer<NioSocketChannel>() {
            @Override
            protected void initChannel(NioSocketChannel ch) throws Exception {
                ChannelPipeline pipeline = ch.pipeline();
                pipeline.addLast(new TransferFileDecoder())
                        .addLast(new TransferFileEncoder())
                        .addLast(new IdleStateHandler(5, 5, 0))
                        .addLast(clientTransferFilesHandler);
            }
        });
    }

    public void addUploadFile(UploadTransferFile uploadTransferFile) {
        clientTransferFilesHandler.addUploadFile(uploadTransferFile);
    }

    public void cancelFileTransfer(int id) {
        clientTransferFilesHandler.cancelFileTransfer(id);
    }

    public ChannelFuture connect(String host, int port) {
        // The connection completes asynchronously; uploads can be sent only after the handler's
        // channelActive has stored the channel.
        channelFuture = client.connect(host, port);
        return channelFuture;
    }

    public void close() {
        // connect must have been called first, since channelFuture is null otherwise; the group is
        // shut down only after the channel close completes.
        channelFuture.channel().close().addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) throws Exception {
                group.shutdownGracefully();
            }
        });
    }
}
