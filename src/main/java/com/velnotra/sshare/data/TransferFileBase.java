/*
 * A generic envelope whose TransferFileType tag tells the reader what the payload T holds; both
 * fields stay null until set.
 */
package com.velnotra.sshare.data;

import com.velnotra.sshare.data.type.TransferFileType;

/**
 * File-transfer signalling message: its kind and payload.
 */
public class TransferFileBase<T> {

    private TransferFileType type;

    private T data;

    public TransferFileType getType() {
        return type;
    }

    public void setType(TransferFileType type) {
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
