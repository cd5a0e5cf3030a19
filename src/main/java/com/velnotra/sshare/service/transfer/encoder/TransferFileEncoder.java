/*
 * Writes a data object as the frame the decoder reads: marker byte 0x3f, the type value, a
 * four-byte content length, then the content, or length 0 when there is none.
 */
package com.velnotra.sshare.service.transfer.encoder;

import com.velnotra.sshare.data.TransferFilesByteBufData;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.util.ReferenceCountUtil;

public class TransferFileEncoder extends MessageToByteEncoder<TransferFilesByteBufData> {

    @Override
    protected void encode(ChannelHandlerContext ctx, TransferFilesByteBufData responseData, ByteBuf out) throws Exception {
        //标记
        out.writeByte(0x3f);
        out.writeByte(responseData.getType().value);
        if (responseData.getData()==null){
            out.writeInt(0);
        }else{
            ByteBuf data =responseData.getData();
            out.writeInt(data.readableBytes());
            out.writeBytes(data);
            // Copying advances the payload's reader index, and the payload is released here, so a
            // buffer must not be reused after it is sent.
            ReferenceCountUtil.release(data);
        }
    }
}
