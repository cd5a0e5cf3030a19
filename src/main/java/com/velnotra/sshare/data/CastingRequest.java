package com.velnotra.sshare.data;

/**
 * Request to cast this screen, with the sender's screen size in pixels.
 */
public class CastingRequest {

    /**
     * Both sides are in pixels and stay 0 when left unset.
     */
    private int width;

    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
