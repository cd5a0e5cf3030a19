/*
 * Splits the TCP byte stream into media messages. Each message is one skipped byte, a 3-byte info
 * field, a 4-byte timestamp and a payload. The info field holds the type in bit 23, the key-frame
 * flag in bit 22, and in bits 0 to 21 a length that covers the timestamp plus the payload.
 */
package com.velnotra.media.transport.handler;

import com.velnotra.media.transport.data.YshMediaDataImpl;
import com.velnotra.media.transport.data.type.MediaType;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

public class YshMediaDecoder extends ByteToMessageDecoder {

    public final static Integer HEAD_LENGTH = 8;

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf buf, List<Object> out) throws Exception {
        //数据长度
        int readableBytes = buf.readableBytes();
        if (readableBytes < HEAD_LENGTH) {
            return;
        }

        int readerIndex = buf.readerIndex();
        // Reads at an index without moving the reader, so an incomplete message stays buffered
        // until more bytes arrive.
        int mediaInfo = buf.getUnsignedMedium(readerIndex + 1);
        //获取数据长度
        int mediaLength = getMediaLength(mediaInfo);
        System.out.println();
        // The length already counts the 4-byte timestamp of the header.
        if (readableBytes < (HEAD_LENGTH - 4 + mediaLength)) {
            return;
        }

        buf.readByte();

        //准备读取信息
        buf.readMedium();

        //获取数据类型
        int mediaType = getMediaType(mediaInfo);

        //获取时间
        int time = buf.readInt();

        //可读长度
        mediaLength -= 4;
        // For example, a length field of 1004 needs 1008 readable bytes and yields a 1000-byte
        // payload. A field below 4 leaves no valid payload, so the rest is discarded and the
        // connection is closed.
        if (mediaLength < 0) {
            buf.skipBytes(buf.readableBytes());
            ctx.close();
            return;
        }

        //媒体数据
        ByteBuf messageBuf = buf.readBytes(mediaLength);

        YshMediaDataImpl mediaData = new YshMediaDataImpl();
        mediaData.setType(MediaType.transform(mediaType));
        mediaData.setKeyFrame(getKeyFrame(mediaInfo));
        mediaData.setTime(time);
        mediaData.setByteBuf(messageBuf);

        out.add(mediaData);
    }

    private boolean getKeyFrame(int info) {
        return ((info >> 22) & 0x1) == 1;
    }

    private int getMediaLength(int info) {
        return info & 0x3FFFFF;
    }

    private int getMediaType(int info) {
        return (info >> 23) & 0x1;
    }
}
