/*
 * A generic envelope whose type tag tells the reader what T holds; getData returns whatever was
 * set and null until then.
 */
package com.velnotra.sshare.data;

import com.velnotra.sshare.data.type.ScreencastFileType;

/**
 * Document-casting signalling message: its kind and payload.
 */
public class ScreencastFile<T> {

    private ScreencastFileType type;

    private T data;

    public ScreencastFileType getType() {
        return type;
    }

    public void setType(ScreencastFileType type) {
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
