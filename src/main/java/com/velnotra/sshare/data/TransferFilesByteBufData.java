package com.velnotra.sshare.data;

import com.velnotra.sshare.data.type.TransferFilesByteBufType;

import io.netty.buffer.ByteBuf;

/**
 * One frame of the file-transfer connection: its kind and body (null for an empty body).
 */
public class TransferFilesByteBufData {

    private TransferFilesByteBufType type;

    private ByteBuf data;

    public TransferFilesByteBufType getType() {
        return type;
    }

    public void setType(TransferFilesByteBufType type) {
        this.type = type;
    }

    /**
     * May be null for an empty body; check before reading bytes.
     */
    public ByteBuf getData() {
        return data;
    }

    public void setData(ByteBuf data) {
        this.data = data;
    }
}
