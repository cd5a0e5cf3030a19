// Stand-in for MXVideo's MXState (com.mx.video, not served here): a video view's play state.
package com.mx.video.beans;

public enum MXState {
    /** A source is set and not playing: not started yet, or stopped. */
    NORMAL,
    PLAYING,
    PAUSE,
    COMPLETE,
    /** The source could not be played. */
    ERROR
}
