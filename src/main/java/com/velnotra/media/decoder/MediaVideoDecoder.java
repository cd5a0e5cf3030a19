/*
 * Decodes queued video frames onto an Android Surface using MediaCodec in asynchronous mode.
 * Callers push frames with addVideoData into a concurrent queue. Each time the codec frees an
 * input buffer, its callback takes one entry, copies it in and queues it, and decoded output is
 * rendered straight to the surface. Frames flow only after updateSurface has configured and
 * started the codec. removeSurface tears the codec down and builds a new one, so updateSurface can
 * be called again.
 */
package com.velnotra.media.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaVideoDecoder {

    private static final String TAG = "MediaVideoDecoder";

    private static final int START_TYPE = 1;

    private static final int DATA_TYPE = 2;

    private static final int END_TYPE = 16;

    /**
     * Starts as a 128x128 placeholder for configure and is replaced by the codec's reported output
     * format, so resetDecoder reconfigures with the stream's real values.
     */
    private MediaFormat mediaFormat;

    private MediaCodec decoder;

    private final String mime;

    /**
     * Set only after the codec has started and cleared on teardown; while it is false,
     * addVideoData drops frames.
     */
    private final AtomicBoolean run = new AtomicBoolean(false);

    /**
     * Non-null means the codec is configured and started; this decides whether updateSurface only
     * swaps the output or starts the codec.
     */
    private Surface surface;

    private final ConcurrentLinkedQueue<VideoData> videoDataList = new ConcurrentLinkedQueue<>();

    private MediaFormatChanged mediaFormatChanged;

    public MediaVideoDecoder(String mime) throws IOException {
        this.mime = mime;

        initDecode();
    }

    /**
     * The callback is attached before any configure, because MediaCodec needs that to run in
     * asynchronous mode.
     */
    private void initDecode() throws IOException {
        try {
            decoder = MediaCodec.createDecoderByType(mime);
            mediaFormat = MediaFormat.createVideoFormat(mime, 128, 128);
        } catch (IOException e) {
            Log.i(TAG, "初始化解码器错误", e);
            throw e;
        }
        decoder.setCallback(new MediaVideoCallback());
    }

    /**
     * The first call configures and starts the codec and only then sets run. Later calls only
     * redirect output with setOutputSurface. The listener must be non-null, because format changes
     * are forwarded to it.
     */
    public void updateSurface(Surface surface, MediaFormatChanged mediaFormatChanged) {
        this.mediaFormatChanged = mediaFormatChanged;
        if (this.surface != null) {
            decoder.setOutputSurface(surface);
        } else {
            decoder.configure(mediaFormat, surface, null, 0);
            decoder.start();

            this.surface = surface;
            run.set(true);
        }
    }

    /**
     * run is cleared before the queue is drained so addVideoData stops adding entries. A failed
     * stop is only logged, so the release still happens and a fresh, unconfigured codec is still
     * built.
     */
    public void removeSurface() {
        if (this.surface != null) {
            run.set(false);

            try {
                decoder.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            this.surface = null;
            releaseQueued();

            decoder.reset();
            decoder.release();
            try {
                initDecode();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /** Gives back the media data of every entry still queued; the END entry carries none. */
    private void releaseQueued() {
        VideoData videoData;
        while ((videoData = videoDataList.poll()) != null) {
            if (videoData.getData() != null) {
                videoData.getData().release();
            }
        }
    }

    /**
     * Restarts the codec on the same surface with the latest known format, and does nothing once
     * the surface is gone.
     */
    private void resetDecoder() {
        if (this.surface != null) {
            decoder.stop();
            decoder.reset();

            decoder.configure(mediaFormat, surface, null, 0);
            decoder.start();
        }
    }

    /**
     * retain gives the queued entry its own reference to the data. The input callback or
     * releaseQueued later releases it.
     */
    public void addVideoData(MediaData<?> data, boolean keyFrame, long time, int length) {
        if (run.get()) {
            data.retain();

            //进行数据的包装
            VideoData videoData = new VideoData(DATA_TYPE);
            videoData.setData(data);
            videoData.setTime(time);
            videoData.setLength(length);
            videoData.setKeyFrame(keyFrame);

            videoDataList.add(videoData);
        }
    }

    public void release() {
        try {
            run.set(false);
            // Pending frames are cleared first so the END entry is not stuck behind them.
            releaseQueued();
            // A codec that was never started gets no input callback, so it is released here;
            // otherwise the END entry makes it stop and release itself on its next input callback.
            if (surface == null) {
                decoder.release();
            } else {
                videoDataList.add(new VideoData(END_TYPE));
            }
            surface = null;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private class MediaVideoCallback extends MediaCodec.Callback {

        /**
         * Takes one entry for each free buffer. For example, an entry of length 5000 against 4096
         * remaining bytes is dropped, its data is released and the buffer goes back empty.
         */
        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            try {
                ByteBuffer inputBuffer = decoder.getInputBuffer(index);
                if (inputBuffer == null) {
                    return;
                }

                VideoData videoData = videoDataList.poll();
                if (videoData == null) {
                    // With nothing to decode, the buffer is handed back with zero size so the
                    // codec can offer it again.
                    decoder.queueInputBuffer(index, 0, 0, 0, 0);
                } else {
                    if (END_TYPE == videoData.getType()) {
                        Log.i(TAG, "停止视频解码器");
                        decoder.stop();
                        decoder.release();
                    } else {
                        //填充缓冲区
                        MediaData<?> mediaData = videoData.getData();

                        if (videoData.getLength() > inputBuffer.remaining()) {
                            Log.w(TAG, "视频帧超出输入缓冲区大小");
                            mediaData.release();
                            decoder.queueInputBuffer(index, 0, 0, 0, 0);
                            return;
                        }

                        // Once the bytes are copied into the codec's buffer, the data reference is
                        // no longer needed and is released.
                        inputBuffer.put(mediaData.getData());

                        //填充完毕之后进行释放
                        mediaData.release();

                        decoder.queueInputBuffer(index, 0, videoData.getLength(), videoData.getTime(), 0);
                    }
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, e.getMessage(), e);

                // The entry that failed is not queued again.
                resetDecoder();
            }
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            // Each decoded frame is rendered to the surface as soon as it is ready.
            decoder.releaseOutputBuffer(index, true);
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            Log.e(TAG, "视频解码器错误", e);
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            // Stored for resetDecoder, then passed to the listener set in updateSurface.
            mediaFormat = format;
            mediaFormatChanged.mediaFormatChanged(format);
        }
    }

    /**
     * Either a frame with its retained data, timestamp and length, or a bare END marker with no
     * data.
     */
    private class VideoData {
        //类型：初始化，解码，解码完毕
        private int type;

        private boolean keyFrame;

        //时间
        private long time;

        private int length;

        //码流数据
        private MediaData<?> data;

        public VideoData(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public boolean isKeyFrame() {
            return keyFrame;
        }

        public void setKeyFrame(boolean keyFrame) {
            this.keyFrame = keyFrame;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public MediaData<?> getData() {
            return data;
        }

        public void setData(MediaData<?> data) {
            this.data = data;
        }
    }

    public interface MediaFormatChanged {

        void mediaFormatChanged(MediaFormat format);

        void destroyed();
    }
}
