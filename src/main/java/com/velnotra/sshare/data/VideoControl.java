package com.velnotra.sshare.data;

import com.velnotra.sshare.data.type.VideoControlType;

/**
 * Playback command for the video shown on the peer; data is the position in ms for start and seek.
 */
public class VideoControl {

    private String id;

    private VideoControlType type;

    /**
     * An Integer position in ms for start and seek; may be null for other commands.
     */
    private Integer data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public VideoControlType getType() {
        return type;
    }

    public void setType(VideoControlType type) {
        this.type = type;
    }

    public Integer getData() {
        return data;
    }

    public void setData(Integer data) {
        this.data = data;
    }
}
