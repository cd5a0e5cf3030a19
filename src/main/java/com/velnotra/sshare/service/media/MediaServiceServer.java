/*
 * Receiving side of a screen share. It picks video and audio decoders by the remote device's OS,
 * taken from the confirmed connection request, then opens a MediaTransportServer whose two
 * listeners feed incoming video and audio packets to those decoders. The caller reads the bound
 * port through getRandomPort to pass it on, and attaches a display surface with setVideoWindow.
 * releaseResource closes the transport, then releases both decoders.
 */
package com.velnotra.sshare.service.media;

import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velnotra.media.decoder.MediaAudioDecoder;
import com.velnotra.media.decoder.MediaVideoDecoder;
import com.velnotra.media.transport.MediaListener;
import com.velnotra.media.transport.MediaProtocolType;
import com.velnotra.media.transport.MediaTransportServer;
import com.velnotra.media.transport.data.TransportMediaData;
import com.velnotra.sshare.data.CastingRequest;
import com.velnotra.sshare.data.RequestConfirmDevice;
import com.velnotra.sshare.data.media.NettyMediaData;
import com.velnotra.sshare.data.type.DeviceOsType;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaServiceServer extends MediaService {
    private static final String TAG = "MediaServiceServer";
    private MediaVideoDecoder mediaVideoDecoder;
    private MediaAudioDecoder mediaAudioDecoder;
    private final RequestConfirmDevice<CastingRequest> requestConfirmDevice;
    private MediaTransportServer mediaTransportServer;

    public MediaServiceServer(RequestConfirmDevice<CastingRequest> requestConfirmDevice) throws IOException {

        this.requestConfirmDevice = requestConfirmDevice;
        DeviceOsType deviceOsType = requestConfirmDevice.getConnectionDeviceInfo().getRemoteDeviceInfo().getOs();
        // Android senders get an HEVC decoder and an AAC decoder with arguments 48000 and 1; macOS
        // and Windows get AVC with 48000 and 2; iOS and iPadOS get AVC with 44100 and 2.
        switch (deviceOsType) {
            case ANDROID:
                mediaVideoDecoder = new MediaVideoDecoder(MediaFormat.MIMETYPE_VIDEO_HEVC);//产品使用的视频编码格式
                mediaAudioDecoder = new MediaAudioDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 1, ByteBuffer.wrap(new byte[0]));
                break;
            case MACOS:
                mediaVideoDecoder = new MediaVideoDecoder(MediaFormat.MIMETYPE_VIDEO_AVC);//产品使用的视频编码格式
                mediaAudioDecoder = new MediaAudioDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2, ByteBuffer.wrap(new byte[0]));
                break;
            case WINDOWS:
                mediaVideoDecoder = new MediaVideoDecoder(MediaFormat.MIMETYPE_VIDEO_AVC);//产品使用的视频编码格式
                mediaAudioDecoder = new MediaAudioDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2, ByteBuffer.wrap(new byte[0]));
                break;
            case PAD_OS:
            case IOS:
                mediaVideoDecoder = new MediaVideoDecoder(MediaFormat.MIMETYPE_VIDEO_AVC);//产品使用的视频编码格式
                mediaAudioDecoder = new MediaAudioDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2, ByteBuffer.wrap(new byte[0]));
                break;
            default:
                // For any other OS the constructor returns with no decoders and no transport, so
                // these fields stay null.
                return;
        }

        try {
            // Port 0 is passed in; the port actually used is read back through getRandomPort.
            mediaTransportServer = new MediaTransportServer(MediaProtocolType.YSH, 0, new MediaListener() {
                @Override
                public void onMediaData(TransportMediaData transportMediaData) {
                    // Multiplying the timestamp by 1000L makes the product a long, e.g. 40 becomes
                    // 40000, so large int timestamps cannot overflow.
                    mediaVideoDecoder.addVideoData(new NettyMediaData(transportMediaData.getByteBuf()), transportMediaData.isKeyFrame(), transportMediaData.getTime() * 1000L, transportMediaData.getLength());
                }
            }, new MediaListener() {
                @Override
                public void onMediaData(TransportMediaData transportMediaData) {
                    mediaAudioDecoder.addAudioData(new NettyMediaData(transportMediaData.getByteBuf()), transportMediaData.getTime() * 1000L, transportMediaData.getLength());
                }
            });
            // Binds only after both listeners are wired; an IOException is logged and rethrown so
            // the caller sees that the server did not start.
            mediaTransportServer.bind();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            throw e;
        }
    }

    /**
     * 获取随机端口
     *
     * @return
     */
    public int getRandomPort() {
        return this.mediaTransportServer.getPort();
    }

    public void setVideoWindow(SurfaceView target, MediaVideoDecoder.MediaFormatChanged mediaFormatChanged) {

        Surface surface = target.getHolder().getSurface();
        // An already valid surface is attached at once, since a callback added after the surface
        // exists does not get surfaceCreated for it.
        if (surface.isValid()) {
            mediaVideoDecoder.updateSurface(surface, mediaFormatChanged);
        }
        target.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.i(TAG, "");
                Surface surface = holder.getSurface();
                // Each newly created surface replaces the decoder's output.
                mediaVideoDecoder.updateSurface(surface, mediaFormatChanged);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.i(TAG, "");
                // The decoder drops its surface before mediaFormatChanged is told the window is
                // gone.
                mediaVideoDecoder.removeSurface();
                mediaFormatChanged.destroyed();
            }
        });
    }

    public CastingRequest getRemoteMediaInfo() {
        return requestConfirmDevice.getData();
    }

    @Override
    void releaseResource() {
        // The transport is closed before the decoders are released, and each decoder release has
        // its own try so a failure in one does not skip the other.
        mediaTransportServer.close();
        try {
            this.mediaAudioDecoder.release();
        } catch (Exception e) {
        }
        try {
            this.mediaVideoDecoder.release();
        } catch (Exception e) {
        }
    }
}
