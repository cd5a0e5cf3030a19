package com.velnotra.sshare.video;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The capture thread: screen capture and encoder callbacks run on its handler.
 */
public class SurfaceTextureHelper {

    private final HandlerThread thread;

    private final Handler handler;

    private SurfaceTextureHelper(String threadName) {
        thread = new HandlerThread(threadName);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Starts a capture thread of the given name; sharedContext is not used, as frames go straight
     * from the virtual display to the encoder's surface.
     */
    public static SurfaceTextureHelper create(String threadName, Object sharedContext) {
        return new SurfaceTextureHelper(threadName);
    }

    public Handler getHandler() {
        return handler;
    }

    public void dispose() {
        thread.quitSafely();
    }
}
