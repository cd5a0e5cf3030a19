/*
 * Sending side of a screen share. It builds an SShareCore through the factory with empty status
 * and data callbacks, connects it to a receiver, and creates a VideoStream that captures the
 * screen and is handed the core. Calls must follow the order startScreenShare, then startCapture
 * or changeCapture, because videoStream only exists after startScreenShare. release stops the
 * core's share through the base class, then stops and destroys capture. The audio methods only
 * toggle a flag on the App instance.
 */
package com.velnotra.sshare.service.media;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.velnotra.sshare.application.App;
import com.velnotra.sshare.application.CastScreenConfig;
import com.velnotra.sshare.core.SShareCore;
import com.velnotra.sshare.core.SShareCoreException;
import com.velnotra.sshare.core.SShareCoreFactoryImpl;
import com.velnotra.sshare.core.SShareCoreListener;
import com.velnotra.sshare.video.SurfaceTextureHelper;
import com.velnotra.sshare.video.VideoStream;

public class MediaServiceClient extends MediaService {
    private static final String TAG = "MediaServiceClient";

    private SurfaceTextureHelper surfaceTextureHelper;
    private Context context;
    public VideoStream videoStream;

    public MediaServiceClient(String avPath, Context context, SurfaceTextureHelper surfaceTextureHelper) {
        this.surfaceTextureHelper = surfaceTextureHelper;
        this.context = context;
        try {
            // On SShareCoreException the error is logged and sShareCore stays null; the base
            // release then skips stopping the share.
            sShareCore = SShareCoreFactoryImpl.instance().createSShareCore(new SShareCoreListener() {
                                                                               @Override
                                                                               public void displayStatus(SShareCore sshareCore, int status, String from_ip) {

                                                                               }

                                                                               @Override
                                                                               public void avDataBack(SShareCore sshareCore, byte[] bb, int timestamps, int size, int media_type, String from_ip) {

                                                                               }
                                                                           }
                    , "/sdcard/sshare/",
                    "NULL", avPath, 0);
        } catch (SShareCoreException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public void startScreenShare(String castIp, int castPort, CastScreenConfig castScreenConfig, int bitrate) {
        // Connects the core to the receiver's address before capture is set up, so the stream can
        // be given an already connected core.
        sShareCore.android_sslib_connect(castIp, castPort, 1000);// 开启连接

        int castingFps = castScreenConfig.getVideoConfig().getFps().value;
        int width = castScreenConfig.getVideoConfig().getResolution().getWidth();
        int height = castScreenConfig.getVideoConfig().getResolution().getHeight();
        // The first stream uses the configured width and height unchanged, whatever the
        // orientation.
        videoStream = new VideoStream(width, height, castingFps, 3072, surfaceTextureHelper, context);//开启屏幕采集
        videoStream.setSShareCore(sShareCore);

    }


    /**
     * Requires startScreenShare to have run, since videoStream is used without a null check.
     */
    public void changeCapture(CastScreenConfig castScreenConfig, int orientation) {
        int castingFps = castScreenConfig.getVideoConfig().getFps().value;
        int width = 0;
        int height = 0;
        // Portrait keeps the configured size and any other orientation swaps it, e.g. a 1920x1080
        // setting gives 1920x1080 in portrait and 1080x1920 otherwise.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = castScreenConfig.getVideoConfig().getResolution().getWidth();
            height = castScreenConfig.getVideoConfig().getResolution().getHeight();
        } else {
            width = castScreenConfig.getVideoConfig().getResolution().getHeight();
            height = castScreenConfig.getVideoConfig().getResolution().getWidth();
        }

        videoStream.changeCapture(width, height, castingFps);
    }

    public void startCapture() {
        // Does nothing before startScreenShare has created the stream.
        if (videoStream != null) {
            videoStream.startCapture();
        }
    }

    @Override
    public void release() {
        super.release();

    }

    @Override
    void releaseResource() {
        if (videoStream != null) {
            // Capture is stopped before the stream is destroyed.
            videoStream.stopCapture();
            videoStream.destroyCapture();
        }
    }


    public void closeSendAudio() {
        // Only sets a flag on the App instance; nothing in this class reads it.
        App.getInstance().setSendAudio(false);
    }

    public void openSendAudio() {
        App.getInstance().setSendAudio(true);
    }


}
