// Stand-in for MXVideo's MXPlaySource (com.mx.video, not served here): what a video view plays.
package com.mx.video.beans;

import android.net.Uri;

import java.util.HashMap;

public class MXPlaySource {
    private final Uri playUri;
    private final HashMap<String, String> headerMap;
    private final boolean isLooping;

    /**
     * title is not shown (the player has no title bar); this player keeps no saved progress
     * (enableSaveProgress) and treats live sources (isLiveSource) like others.
     */
    public MXPlaySource(Uri playUri, String title, HashMap<String, String> headerMap, boolean isLooping,
                        boolean enableSaveProgress, boolean isLiveSource) {
        this.playUri = playUri;
        this.headerMap = headerMap;
        this.isLooping = isLooping;
    }

    public Uri getPlayUri() {
        return playUri;
    }

    /** Request headers for a network source. */
    public HashMap<String, String> getHeaderMap() {
        return headerMap;
    }

    public boolean isLooping() {
        return isLooping;
    }
}
