package com.velnotra.sshare.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Media (music stream) volume.
 */
public class VolumeUtil {

    private final AudioManager audioManager;

    public VolumeUtil(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public int getSystemMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Sets the media volume, 0..{@link #getSystemMaxVolume()}, without showing the system panel.
     */
    public void setMediaVolume(int volume) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
}
