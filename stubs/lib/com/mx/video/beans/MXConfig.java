// Stand-in for MXVideo's player config (com.mx.video, not served here): the settings callers change.
package com.mx.video.beans;

public class MXConfig {
    private final MXValue<Boolean> canFullScreen = new MXValue<>(false);
    private final MXValue<Boolean> showFullScreenButton = new MXValue<>(false);

    /** This player has no full-screen mode, so it reads neither value: both stay false in effect. */
    public MXValue<Boolean> getCanFullScreen() {
        return canFullScreen;
    }

    public MXValue<Boolean> getShowFullScreenButton() {
        return showFullScreenButton;
    }

    public static class MXValue<T> {
        private T value;

        MXValue(T value) {
            this.value = value;
        }

        public void set(T value) {
            this.value = value;
        }
    }
}
