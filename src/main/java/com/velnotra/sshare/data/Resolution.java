package com.velnotra.sshare.data;

import com.velnotra.sshare.data.type.VideoResolutionType;

/**
 * A capture size offered in the settings: the screen size scaled so that its short side matches
 * the {@link VideoResolutionType} named (720, 1080, 1440 or 2160 pixels), never above the screen's
 * own size, with even sides as video encoders need.
 */
public class Resolution {

    private final int width;

    private final int height;

    private final String name;

    public Resolution(int width, int height, String name) {
        this.name = name;
        int shortSide = Math.min(width, height);
        // An unknown name keeps the full size, with scale 1.
        int target = shortSide;
        for (VideoResolutionType type : VideoResolutionType.values()) {
            if (type.name.equals(name)) {
                // The level's width is its short side.
                target = Math.min(type.width, shortSide);
            }
        }
        // For a 1080x2400 screen at "720": the scale is 720/1080, so width = round(360)*2 = 720
        // and height = round(800)*2 = 1600.
        float scale = (float) target / shortSide;
        // Halving, rounding and doubling gives the nearest even number.
        this.width = Math.round(width * scale / 2) * 2;
        this.height = Math.round(height * scale / 2) * 2;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getName() {
        return name;
    }
}
