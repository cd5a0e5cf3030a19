/*
 * Mutable holder pairing a resolution with a frame rate and a clarity level; the setters change
 * fields in place, so any code holding the same instance sees the change.
 */
package com.velnotra.sshare.data;

import com.velnotra.sshare.data.type.ClarityType;
import com.velnotra.sshare.data.type.FpsType;

public class VideoConfig {
    private Resolution resolution;
    private FpsType fps;
    private ClarityType clarity;

    public VideoConfig(Resolution resolution, FpsType fps, ClarityType clarity) {
        this.resolution = resolution;
        this.fps = fps;
        this.clarity = clarity;
    }

    /**
     * Fills in FPS_30 (value 30) and ORIGINAL_PAINTING, the highest listed clarity with bitrate
     * 5120, leaving only the resolution to the caller.
     */
    public static VideoConfig defaultVideoConfig(Resolution resolution){
        return new VideoConfig(resolution, FpsType.FPS_30, ClarityType.ORIGINAL_PAINTING);
    }

    public Resolution getResolution() {
        return resolution;
    }

    public void setResolution(Resolution resolution) {
        this.resolution = resolution;
    }

    public FpsType getFps() {
        return fps;
    }

    public void setFps(FpsType fps) {
        this.fps = fps;
    }

    public ClarityType getClarity() {
        return clarity;
    }

    public void setClarity(ClarityType clarity) {
        this.clarity = clarity;
    }
}
