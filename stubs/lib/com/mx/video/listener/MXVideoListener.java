// Stand-in for MXVideo's MXVideoListener (com.mx.video, not served here): what a video view reports; override what you need.
package com.mx.video.listener;

import com.mx.video.beans.MXPlaySource;
import com.mx.video.beans.MXScreen;
import com.mx.video.beans.MXState;
import com.mx.video.views.MXViewSet;

public class MXVideoListener {
    public void onStateChange(MXState state, MXViewSet viewSet) {
    }

    /** Each second while playing: position and duration in seconds. */
    public void onPlayTicket(int position, int duration) {
    }

    /** startPlay was called with no source set. */
    public void onEmptyPlay() {
    }

    public void onError(MXPlaySource source, String errorMsg) {
    }

    public void onScreenChange(MXScreen screen, MXViewSet viewSet) {
    }

    public void onBuffering(boolean buffering) {
    }

    public void onVideoSizeChange(int width, int height) {
    }
}
