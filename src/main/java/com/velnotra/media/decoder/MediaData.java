package com.velnotra.media.decoder;

import java.nio.ByteBuffer;

/**
 * A reference-counted media frame: a decoder retains what it queues and releases it once copied.
 */
public interface MediaData<T> {

    T retain();

    boolean release();

    /**
     * The frame's readable bytes.
     */
    ByteBuffer getData();
}
