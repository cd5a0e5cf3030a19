/*
 * Holds one message from YshMediaDecoder; its fields are set before it is passed down the
 * pipeline. The length is not stored but read from the buffer, so it shrinks as the payload is
 * read.
 */
package com.velnotra.media.transport.data;

import com.velnotra.media.transport.data.type.MediaType;

import io.netty.buffer.ByteBuf;

public class YshMediaDataImpl implements TransportMediaData {

    private boolean keyFrame;

    //时间
    private Integer time;

    private ByteBuf byteBuf;

    private MediaType type;

    @Override
    public MediaType getType() {
        return type;
    }

    public void setType(MediaType type) {
        this.type = type;
    }

    @Override
    public long getTime() {
        // Unboxes the stored Integer, so calling this before setTime throws a
        // NullPointerException.
        return time;
    }

    @Override
    public int getLength() {
        return this.byteBuf.readableBytes();
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    @Override
    public ByteBuf getByteBuf() {
        return byteBuf;
    }

    public void setByteBuf(ByteBuf byteBuf) {
        this.byteBuf = byteBuf;
    }

    public void setKeyFrame(boolean keyFrame) {
        this.keyFrame = keyFrame;
    }

    @Override
    public boolean isKeyFrame() {
        return keyFrame;
    }
}
