/*
 * Splits the inbound byte stream into frames: a marker byte, a type byte, a four-byte big-endian
 * content length, then the content; each complete frame becomes one data object.
 */
package com.velnotra.sshare.service.transfer.decoder;

import com.velnotra.sshare.data.TransferFilesByteBufData;
import com.velnotra.sshare.data.type.TransferFilesByteBufType;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

public class TransferFileDecoder extends ByteToMessageDecoder {

    public final static Integer HEAD_LENGTH = 6;

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        int length = in.readableBytes();
        //判断请求数据包数据是否到齐
        if(length <HEAD_LENGTH){
            //数据不够，留着下次再处理
            return;
        }
        // getInt reads at offset 2 without moving the reader index, so a partial frame stays
        // buffered; for example, 10 bytes of content need 16 readable bytes.
        int dataLength = in.getInt(in.readerIndex()+2);
        if(length <HEAD_LENGTH+dataLength){
            //数据不够，留着下次再处理
            return;
        }
        TransferFilesByteBufData requestData = new TransferFilesByteBufData();
        //标记位
        in.readByte();
        //类型
        requestData.setType(TransferFilesByteBufType.parseTransferFilesByteBufType(in.readByte()));
        //内容数据长度
        int contentLength = in.readInt();
        //内容
        requestData.setData(in.readBytes(contentLength));
        out.add(requestData);
    }
}
