// Stand-in for the device's codec hardware under Robolectric: an empty input buffer comes back after a frame's time, not at once.
package com.velnotra.host;

import android.media.MediaCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A decoder that waits for data by queueing empty input buffers would otherwise keep the main looper busy for
 * ever (Robolectric's codec hands each buffer straight back); the device's codec takes its time, here 10 ms.
 */
@Implements(MediaCodec.class)
public class HostMediaCodec extends ShadowMediaCodec {
    private static final ScheduledExecutorService HARDWARE = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "codec hardware");
        thread.setDaemon(true);
        return thread;
    });

    @Implementation
    @Override
    protected void native_queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        if (size > 0 || flags != 0) {
            super.native_queueInputBuffer(index, offset, size, presentationTimeUs, flags);
            return;
        }
        HARDWARE.schedule(() -> {
            try {
                super.native_queueInputBuffer(index, offset, size, presentationTimeUs, flags);
            } catch (RuntimeException stoppedMeanwhile) {
                // the codec was stopped or released in the meantime
            }
        }, 10, TimeUnit.MILLISECONDS);
    }
}
