/*
 * Links the surface lifecycle to a pair of decoders. startPlay creates the H.264 and AAC decoders,
 * the update methods feed them copied frames, and stopPlay releases both. The video decoder gets
 * its output surface in startPlay if the surface is already valid, otherwise in surfaceCreated,
 * and it loses that surface in surfaceDestroyed. So playing can start before or after the view
 * appears. This object's lock guards the decoder state shared by the feeding thread and the UI
 * callbacks.
 */
package com.velnotra.sshare.core;

import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velnotra.media.decoder.MediaAudioDecoder;
import com.velnotra.media.decoder.MediaVideoDecoder;
import com.velnotra.sshare.data.media.NettyMediaData;

import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Plays the media an {@link SShareCore} receives: H.264 on the SurfaceView and AAC (ADTS, 48 kHz
 * stereo) through the speaker, while playing is started.
 */
public class AndroidVideoWindowImpl implements SurfaceHolder.Callback {

    private static final String TAG = "AndroidVideoWindowImpl";

    /**
     * Surface size in pixels, set by the constructor and replaced by every surfaceChanged.
     */
    public int sur_width;

    public int sur_height;

    private final SurfaceView surfaceView;

    private VideoWindowListener listener;

    private MediaVideoDecoder videoDecoder;

    private MediaAudioDecoder audioDecoder;

    private final MediaVideoDecoder.MediaFormatChanged mediaFormatChanged = new MediaVideoDecoder.MediaFormatChanged() {
        @Override
        public void mediaFormatChanged(MediaFormat format) {
            Log.d(TAG, "format:" + format);
        }

        @Override
        public void destroyed() {
        }
    };

    public AndroidVideoWindowImpl(SurfaceView surfaceView, int sur_width, int sur_height) {
        this.surfaceView = surfaceView;
        this.sur_width = sur_width;
        this.sur_height = sur_height;
        surfaceView.getHolder().addCallback(this);
    }

    public void setListener(VideoWindowListener listener) {
        this.listener = listener;
    }

    public synchronized void startPlay() {
        // A second start while the decoders exist does nothing; stopPlay must run before new
        // decoders can be made.
        if (videoDecoder != null) {
            return;
        }
        try {
            videoDecoder = new MediaVideoDecoder(MediaFormat.MIMETYPE_VIDEO_AVC);
            audioDecoder = new MediaAudioDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2, ByteBuffer.wrap(new byte[0]));
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return;
        }
        Surface surface = surfaceView.getHolder().getSurface();
        if (surface.isValid()) {
            videoDecoder.updateSurface(surface, mediaFormatChanged);
        }
    }

    public synchronized void stopPlay() {
        if (videoDecoder != null) {
            videoDecoder.release();
            videoDecoder = null;
        }
        if (audioDecoder != null) {
            audioDecoder.release();
            audioDecoder = null;
        }
    }

    public synchronized void updateH264Data(byte[] bb, int timestamps, int offset, int size) {
        if (videoDecoder != null) {
            // Copied, as the caller reuses its array; the decoder holds its own reference.
            NettyMediaData data = new NettyMediaData(Unpooled.copiedBuffer(bb, offset, size));
            // The timestamp is multiplied by 1000 as a long so large values do not overflow an
            // int; for example 40 becomes 40000.
            videoDecoder.addVideoData(data, false, timestamps * 1000L, size);
            // Drops this method's reference to the copied buffer once the decoder has it.
            data.release();
        }
    }

    public synchronized void updateAudioData(byte[] bb, int timestamps, int size) {
        if (audioDecoder != null) {
            // Audio is always read from index 0 of the caller's array; unlike video, it takes no
            // offset.
            NettyMediaData data = new NettyMediaData(Unpooled.copiedBuffer(bb, 0, size));
            audioDecoder.addAudioData(data, timestamps * 1000L, size);
            data.release();
        }
    }

    public void setRotationDegrees(int degrees) {
        // Posted so the rotation runs on the view's UI thread, whatever thread calls this.
        surfaceView.post(() -> surfaceView.setRotation(degrees));
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        if (videoDecoder != null) {
            videoDecoder.updateSurface(holder.getSurface(), mediaFormatChanged);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        sur_width = width;
        sur_height = height;
        // The listener hears "ready" on every size change, not only the first.
        if (listener != null) {
            listener.onSurfaceReady(this);
        }
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        if (videoDecoder != null) {
            // The decoder lets go of the surface before it goes away; surfaceCreated attaches the
            // new one if playing is still on.
            videoDecoder.removeSurface();
        }
        if (listener != null) {
            listener.onSurfaceDestroyed(this);
        }
    }

    public interface VideoWindowListener {

        void onSurfaceDestroyed(AndroidVideoWindowImpl vw);

        void onSurfaceReady(AndroidVideoWindowImpl vw);
    }
}
