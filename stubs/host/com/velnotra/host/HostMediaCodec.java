// Stand-in for the device's codec hardware under Robolectric: video encoders take pictures drawn on their input
// surface and hand each out compressed (PNG), video decoders show the pictures they decode on their output surface,
// the AAC codecs pass sound through as PCM, and an empty input buffer comes back after a frame's time, not at once.
package com.velnotra.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static org.robolectric.util.reflector.Reflector.reflector;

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

    // A frame of up to 1 MB fits the codec's buffers.
    private static final int BUFFER_SIZE = 1 << 20;

    private static final int BUFFER_COUNT = 10;

    // An AAC frame: 1024 samples of 16-bit mono sound.
    private static final int AAC_FRAME = 2048;

    // MediaCodec's callback event for a new output format.
    private static final int CB_OUTPUT_FORMAT_CHANGE = 4;

    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G'};

    private static final Map<Surface, HostMediaCodec> ENCODERS = new ConcurrentHashMap<>();

    @RealObject
    private MediaCodec codec;

    // A decoder's output surface.
    private Surface output;

    private boolean starting;

    private final Bitmap[] pictures = new Bitmap[BUFFER_COUNT];

    private int width;

    private int height;

    private boolean configSent;

    private long nextFrameMillis;

    private long nextKeyFrameMillis;

    /** The device's codecs; called for each new app, as Robolectric forgets the codecs between tests. */
    static void install() {
        ENCODERS.clear();
        for (String mime : new String[]{MediaFormat.MIMETYPE_VIDEO_HEVC, MediaFormat.MIMETYPE_VIDEO_AVC}) {
            addEncoder(mime, new CodecConfig(BUFFER_SIZE, BUFFER_SIZE, (in, out) -> out.put(in)));
            addDecoder(mime, new CodecConfig(BUFFER_SIZE, BUFFER_SIZE, (in, out) -> out.put(in)));
        }
        addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new CodecConfig(AAC_FRAME, AAC_FRAME, (in, out) -> out.put(in)));
        addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new CodecConfig(4 * AAC_FRAME, 4 * AAC_FRAME, (in, out) -> {
            // A frame's ADTS header (7 bytes, 9 with a CRC) is taken off: the sound after it plays.
            int start = in.position();
            if (in.remaining() > 1 && (in.get(start) & 0xFF) == 0xFF && (in.get(start + 1) & 0xF0) == 0xF0) {
                in.position(start + ((in.get(start + 1) & 1) == 1 ? 7 : 9));
            }
            out.put(in);
        }));
    }

    /** The encoder whose input surface that is, or null. */
    static HostMediaCodec encoderOf(Surface surface) {
        return surface == null ? null : ENCODERS.get(surface);
    }

    @Implementation
    @Override
    protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
                                    @ClassName("android.os.IHwBinder") Object descramblerBinder, int flags) {
        super.native_configure(keys, values, surface, crypto, descramblerBinder, flags);
        output = (flags & MediaCodec.CONFIGURE_FLAG_ENCODE) == 0 ? surface : null;
    }

    @Implementation
    protected void native_setSurface(Surface surface) {
        output = surface;
    }

    @Implementation
    protected Surface createInputSurface() {
        Surface surface = new Surface(new SurfaceTexture(0));
        ENCODERS.put(surface, this);
        return surface;
    }

    @Implementation
    @Override
    protected void native_start() {
        configSent = false;
        starting = true;
        try {
            super.native_start();
        } finally {
            starting = false;
        }
    }

    @Implementation
    protected void native_release() {
        ENCODERS.values().remove(this);
    }

    /** A decoder with a surface reports the size of the pictures it decodes, not the size it was configured with. */
    @Implementation
    protected void postEventFromNative(int what, int arg1, int arg2, Object obj) {
        if (!(starting && output != null && arg1 == CB_OUTPUT_FORMAT_CHANGE)) {
            reflector(MediaCodecReflector.class, codec).postEventFromNative(what, arg1, arg2, obj);
        }
    }

    @Implementation
    @Override
    protected void native_queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        if (size > 0 || flags != 0) {
            if (output != null && size > 0) {
                decode(index, offset, size);
            }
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

    /** Decodes the picture of an input buffer (from its PNG signature on), reporting a new size first. */
    private void decode(int index, int offset, int size) {
        ByteBuffer buffer = getBuffer(true, index).duplicate();
        buffer.clear();
        buffer.position(offset).limit(offset + size);
        byte[] data = new byte[size];
        buffer.get(data);
        int start = 0;
        while (start + PNG_SIGNATURE.length <= size && !(data[start] == PNG_SIGNATURE[0] && data[start + 1] == PNG_SIGNATURE[1]
                && data[start + 2] == PNG_SIGNATURE[2] && data[start + 3] == PNG_SIGNATURE[3])) {
            start++;
        }
        Bitmap picture = BitmapFactory.decodeByteArray(data, start, size - start);
        pictures[index] = picture;
        if (picture != null && (picture.getWidth() != width || picture.getHeight() != height)) {
            width = picture.getWidth();
            height = picture.getHeight();
            Map<String, Object> changed = new HashMap<>();
            changed.put(MediaFormat.KEY_MIME, getInputFormat().getString(MediaFormat.KEY_MIME));
            changed.put(MediaFormat.KEY_WIDTH, width);
            changed.put(MediaFormat.KEY_HEIGHT, height);
            postEventFromNative(1, CB_OUTPUT_FORMAT_CHANGE, 0, changed);
        }
    }

    /** An output buffer released for rendering draws its picture on the decoder's surface. */
    @Implementation
    @Override
    protected void releaseOutputBuffer(int index, boolean render) {
        Bitmap picture = pictures[index];
        pictures[index] = null;
        if (render && picture != null && output != null) {
            HostSurfaceView.draw(output, picture);
        }
        super.releaseOutputBuffer(index, render);
    }

    /** Whether the encoder is due for its next frame, at its frame rate. */
    boolean frameDue() {
        return System.currentTimeMillis() >= nextFrameMillis;
    }

    /**
     * Encodes a picture drawn on the input surface: the codec-config buffer comes first, then each picture as PNG,
     * a key frame once per I-frame interval. A picture that finds no free buffer is dropped.
     */
    void encode(Bitmap picture) {
        long now = System.currentTimeMillis();
        nextFrameMillis = now + 1000 / Math.max(1, getInputFormat().getInteger(MediaFormat.KEY_FRAME_RATE));
        if (!configSent) {
            byte[] config = ("image/png " + picture.getWidth() + "x" + picture.getHeight()).getBytes(StandardCharsets.US_ASCII);
            // The first picture only yields the codec-config buffer and is not itself encoded,
            // unlike a device encoder, which outputs that frame after the config.
            configSent = queue(config, now, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        boolean key = now >= nextKeyFrameMillis;
        if (queue(png.toByteArray(), now, key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0) && key) {
            // Only an integer I-frame interval is read, and a negative one makes every frame a key
            // frame; Android's encoders also take a float, and after a negative one give a key
            // frame only first.
            nextKeyFrameMillis = now + 1000L * getInputFormat().getInteger(MediaFormat.KEY_I_FRAME_INTERVAL);
        }
    }

    private boolean queue(byte[] data, long millis, int flags) {
        for (int index = 0; index < BUFFER_COUNT; index++) {
            ByteBuffer buffer = getBuffer(true, index);
            if (buffer != null && buffer.capacity() >= data.length) {
                try {
                    buffer.clear();
                    buffer.put(data);
                    super.native_queueInputBuffer(index, 0, data.length, millis * 1000, flags);
                    return true;
                } catch (IllegalStateException bufferNotFree) {
                    // its output is still out
                }
            }
        }
        return false;
    }

    @ForType(MediaCodec.class)
    interface MediaCodecReflector {
        @Direct
        void postEventFromNative(int what, int arg1, int arg2, Object obj);
    }
}
