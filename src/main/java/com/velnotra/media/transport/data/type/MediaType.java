package com.velnotra.media.transport.data.type;

/**
 * Media kind of a YSH frame, carried in bit 23 of its header: 0 video, 1 audio.
 */
public enum MediaType {
    VIDEO(0),
    AUDIO(1),
    ;

    public final int value;

    MediaType(int value) {
        this.value = value;
    }

    public static MediaType transform(int value) {
        return value == AUDIO.value ? AUDIO : VIDEO;
    }
}
