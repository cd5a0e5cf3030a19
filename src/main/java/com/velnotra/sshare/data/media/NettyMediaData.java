/*
 * Adapts a Netty ByteBuf to the MediaData interface, passing reference counting straight through
 * to the buffer and exposing its readable bytes as an NIO ByteBuffer.
 */
package com.velnotra.sshare.data.media;

import com.velnotra.media.decoder.MediaData;

import io.netty.buffer.ByteBuf;

import java.nio.ByteBuffer;

public class NettyMediaData implements MediaData<ByteBuf> {

    private ByteBuf byteBuf;

    public NettyMediaData(ByteBuf byteBuf){
        this.byteBuf = byteBuf;
    }

    public ByteBuf getByteBuf() {
        return byteBuf;
    }

    @Override
    public ByteBuf retain() {
        return byteBuf.retain();
    }

    @Override
    public boolean release() {
        return byteBuf.release();
    }

    @Override
    public ByteBuffer getData() {
        // Only usable while the buffer's reference count is above zero.
        return byteBuf.nioBuffer();
    }
}
