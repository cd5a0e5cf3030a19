// Stand-in for MXVideo's MXScreen (com.mx.video, not served here): a video view's screen mode; this player has no full-screen mode.
package com.mx.video.beans;

public enum MXScreen {
    NORMAL
}
