/*
 * A Netty handler, shared by all connections, that takes video messages out of the pipeline and
 * hands them to the video listener. Video messages stop here: their buffer is released once the
 * listener returns, so a listener that keeps the payload must retain or copy it. All other
 * messages go on to the next handler.
 */
package com.velnotra.media.transport.handler;

import com.velnotra.media.transport.MediaListener;
import com.velnotra.media.transport.data.TransportMediaData;
import com.velnotra.media.transport.data.type.MediaType;

import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;

import java.io.IOException;

@ChannelHandler.Sharable
public class VideoMediaDecoderHandler extends ChannelDuplexHandler {

    private MediaListener videoListener;

    private Channel channel;

    public VideoMediaDecoderHandler(MediaListener videoListener) throws IOException {
        this.videoListener = videoListener;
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
            if (data.getType() == MediaType.VIDEO) {
                //回调视频数据
                videoListener.onMediaData(data);
                data.getByteBuf().release();
                return;
            }
        }
        ctx.fireChannelRead(msg);
    }

    /**
     * Left empty, so removal from a pipeline does nothing.
     */
    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) {

    }
}
