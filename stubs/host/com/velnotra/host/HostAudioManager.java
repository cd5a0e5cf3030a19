// Stand-in for the device's audio system under Robolectric: it accepts an app's playback-capture policy (one made with
// the user's screen-capture consent), counts what the apps' AudioTracks play on the speaker, and gives a capture record
// what is playing at that moment (silence when nothing is), paced in real time by the record's format.
package com.velnotra.host;

import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.audiopolicy.AudioPolicy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

@Implements(AudioManager.class)
public class HostAudioManager extends ShadowAudioManager {
    // The sound played and not yet captured: at most about a third of a second.
    private static final ByteBuffer PLAYING = ByteBuffer.allocate(1 << 16);

    private static final Map<AudioRecord, Capture> CAPTURES = Collections.synchronizedMap(new WeakHashMap<>());

    private static long played;

    /** A silent speaker for each new app; Robolectric forgets its track listeners and record source between tests. */
    static void install() {
        synchronized (PLAYING) {
            PLAYING.clear();
            played = 0;
        }
        ShadowAudioTrack.addAudioDataListener((track, audioData, format) -> play(audioData));
        ShadowAudioRecord.setSourceProvider(record -> CAPTURES.computeIfAbsent(record, Capture::new));
    }

    /** The bytes of sound the speaker played since the last call. */
    static long played() {
        synchronized (PLAYING) {
            long bytes = played;
            played = 0;
            return bytes;
        }
    }

    /** The device lets a policy capture playback when it comes with a screen-capture projection. */
    @Implementation
    protected static int registerAudioPolicyStatic(AudioPolicy policy) {
        if (policy.getMediaProjection() == null) {
            return AudioManager.ERROR;
        }
        policy.setRegistration(Integer.toHexString(System.identityHashCode(policy)));
        return AudioManager.SUCCESS;
    }

    private static void play(byte[] pcm) {
        synchronized (PLAYING) {
            played += pcm.length;
            int keep = Math.min(pcm.length, PLAYING.capacity());
            int drop = PLAYING.position() + keep - PLAYING.capacity();
            if (drop > 0) {
                PLAYING.flip().position(drop);
                PLAYING.compact();
            }
            PLAYING.put(pcm, pcm.length - keep, keep);
        }
    }

    /** A record capturing the speaker: a read returns once the sound it asks for has been played, silence or not. */
    private static final class Capture implements ShadowAudioRecord.AudioRecordSource {
        private final int bytesPerSecond;

        private long dueNanos;

        Capture(AudioRecord record) {
            bytesPerSecond = record.getSampleRate() * record.getChannelCount() * 2;
        }

        /**
         * isBlocking is ignored and every read waits for its sound, unlike Android's AudioRecord,
         * whose non-blocking read returns at once with what is there; pacing also takes two bytes
         * per sample whatever the encoding.
         */
        @Override
        public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
            int size = Math.min(buffer.remaining(), sizeInBytes);
            long now = System.nanoTime();
            dueNanos = Math.max(dueNanos, now) + size * 1_000_000_000L / bytesPerSecond;
            try {
                TimeUnit.NANOSECONDS.sleep(dueNanos - now);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return 0;
            }
            synchronized (PLAYING) {
                PLAYING.flip();
                int taken = Math.min(size, PLAYING.remaining());
                ByteBuffer part = PLAYING.duplicate();
                part.limit(part.position() + taken);
                buffer.put(part);
                PLAYING.position(PLAYING.position() + taken);
                PLAYING.compact();
                buffer.put(new byte[size - taken]);
            }
            return size;
        }
    }
}
