/*
 * Plays a local video with MXVideoStd and keeps it in step with the other end through the business
 * service. Local state changes and jumps in position go out through businessServiceBind, and
 * VideoControl events arriving on EventBus drive the player. The source is set when the service
 * bind succeeds and again in updateVideo. The fields progress and state are shared by the player
 * listener and the event handler.
 */
package com.velnotra.sshare.activity.smartscreen;

import android.net.Uri;
import android.view.View;

import com.mx.video.MXVideoStd;
import com.mx.video.beans.MXPlaySource;
import com.mx.video.beans.MXScreen;
import com.mx.video.beans.MXState;
import com.mx.video.listener.MXVideoListener;
import com.mx.video.views.MXViewSet;
import com.velnotra.sshare.R;
import com.velnotra.sshare.data.VideoControl;
import com.velnotra.sshare.data.type.RoleType;
import com.velnotra.sshare.fragment.BusinessFragment;
import com.velnotra.sshare.service.BusinessService;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SmartVideoFragment extends BusinessFragment {
    private MXVideoStd videoView;
    private RoleType role;
    private int progress = 0;
    private MXState state;
    private String filePath;

    private MXPlaySource mxPlaySource;


    /**
     * A public no-argument constructor lets the framework recreate the fragment.
     */
    public SmartVideoFragment() {
    }

    public SmartVideoFragment(RoleType role) {
        this.role = role;

    }

    @Override
    protected void businessServiceBindSuccess(BusinessService.BusinessServiceBind businessServiceBind) {
        // Sets the source from the path saved in initView and starts from position 0.
        mxPlaySource =
                new MXPlaySource(Uri.parse(filePath),
                        "",
                        new HashMap<>(),
                        false,
                        false,
                        false);
        videoView.setSource(mxPlaySource, 0);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_smart_video;
    }

    @Override
    protected void initView(View rootView) {

        filePath = getArguments().getString("filePath");
        videoView = rootView.findViewById(R.id.mxVideoStd);
        videoView.addOnVideoListener(new VideoListener());
        // Full screen and its button are both turned off.
        videoView.getConfig().getCanFullScreen().set(false);
        videoView.getConfig().getShowFullScreenButton().set(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls the player's onStart on each resume.
        videoView.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView.release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoControlMessage(VideoControl videoControl) {
        switch (videoControl.getType()) {
            case START:
                if (state != MXState.PLAYING) {
                    if (progress == videoControl.getData() && state == MXState.PAUSE) {
                        videoView.continuePlay();
                    } else {
                        videoView.startPlay();
                        progress = videoControl.getData();
                        videoView.seekTo(progress);
                    }
                }
                break;
            case PAUSE:
                videoView.pausePlay();
                break;
            case SEEK_TO:
                // progress is stored before seeking so the following onPlayTicket sees the
                // expected position and does not send the seek back.
                progress = videoControl.getData();
                videoView.seekTo(progress);
                break;
            case COMPLETE:
                // Remote COMPLETE waits 1000 ms and stops playback only if the local player has
                // not reached COMPLETE by then.
                videoView.postDelayed(() -> {
                    if (state != MXState.COMPLETE) {
                        videoView.stopPlay();
                    }
                }, 1000);
                break;

        }
    }

    /**
     * Swaps in a new file and plays it from position 0, keeping the existing player.
     */
    public void updateVideo(String path) {
        this.filePath = path;
        mxPlaySource =
                new MXPlaySource(Uri.parse(filePath),
                        "",
                        new HashMap<>(),
                        false,
                        false,
                        false);
        videoView.setSource(mxPlaySource, 0);
    }

    private class VideoListener extends MXVideoListener {
        private int duration = 0;

        @Override
        public void onStateChange(MXState state, MXViewSet viewSet) {
            System.out.println(state);
            SmartVideoFragment.this.state = state;
            switch (state) {
                case NORMAL:
                    videoView.startPlay();
                    break;
                case PAUSE:
                    businessServiceBind.videoPause(null);
                    break;
                case PLAYING:
                    businessServiceBind.videoStart(progress, null);
                    break;
                case COMPLETE:
                    businessServiceBind.videoComplete(null);
                    break;
            }
        }


        @Override
        public void onEmptyPlay() {
            super.onEmptyPlay();
        }

        @Override
        public void onError(MXPlaySource source, String errorMsg) {
            super.onError(source, errorMsg);
        }

        @Override
        public void onPlayTicket(int position, int duration) {
            // A tick at the last position or the one after it counts as normal playback; any other
            // position is sent as a seek. Example: with progress 10, a tick of 11 sends nothing,
            // while a tick of 30 sends seekTo(30). progress then takes the new position either
            // way.
            if (progress + 1 != position && progress != position)
                businessServiceBind.seekTo(position, null);
            progress = position;
            this.duration = duration;
            System.out.println(position);
        }


        @Override
        public void onScreenChange(MXScreen screen, MXViewSet viewSet) {
            super.onScreenChange(screen, viewSet);
        }

        @Override
        public void onBuffering(boolean buffering) {
            super.onBuffering(buffering);
        }


        @Override
        public void onVideoSizeChange(int width, int height) {
            super.onVideoSizeChange(width, height);
        }
    }

}
