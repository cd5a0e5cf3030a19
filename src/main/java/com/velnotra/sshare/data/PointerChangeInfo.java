package com.velnotra.sshare.data;

/**
 * One pointer position of a gesture: the gesture id shared from down to up, the position in the
 * cast video's pixels and the sender's event time in ms.
 */
public class PointerChangeInfo {

    /**
     * Down, moves and up share this id, which ties them into one gesture.
     */
    private int id;

    /**
     * Floats, so positions in video pixels may keep fractions.
     */
    private float x;

    private float y;

    private long duration;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
