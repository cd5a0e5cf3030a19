/*
 * A Netty handler, shared by all connections, that hands audio messages to the audio listener.
 * After the listener returns, the buffer of every TransportMediaData it sees is released, whatever
 * the message's type, and the message is still passed to the next handler. A listener that keeps
 * the payload must retain or copy it.
 */
package com.velnotra.media.transport.handler;

import com.velnotra.media.transport.MediaListener;
import com.velnotra.media.transport.data.TransportMediaData;
import com.velnotra.media.transport.data.type.MediaType;

import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;

/**
 * Sharable means one instance sits in every connection's pipeline, so its fields are shared across
 * connections.
 */
@ChannelHandler.Sharable
public class AudioMediaDecoderHandler extends ChannelDuplexHandler {

    private Channel channel;

    private MediaListener audioListener;

    public AudioMediaDecoderHandler(MediaListener audioListener) {
        this.audioListener = audioListener;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        channel = ctx.channel();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (msg instanceof TransportMediaData) {
            TransportMediaData data = (TransportMediaData) msg;
            if (data.getType() == MediaType.AUDIO) {
                //回调音频数据
                audioListener.onMediaData(data);
            }
            data.getByteBuf().release();
        }
        ctx.fireChannelRead(msg);
    }
}
