/*
 * One media message: its type, key-frame flag, timestamp and payload buffer.
 */
package com.velnotra.media.transport.data;

import com.velnotra.media.transport.data.type.MediaType;

import io.netty.buffer.ByteBuf;

public interface TransportMediaData {

    MediaType getType();

    boolean isKeyFrame();

    long getTime();

    int getLength();

    ByteBuf getByteBuf();
}
