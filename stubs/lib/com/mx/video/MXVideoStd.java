// Stand-in for MXVideo's MXVideoStd (com.mx.video, not served here): a video view over Android's MediaPlayer with play/pause, a seek bar and time.
package com.mx.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.mx.video.beans.MXConfig;
import com.mx.video.beans.MXPlaySource;
import com.mx.video.beans.MXState;
import com.mx.video.listener.MXVideoListener;
import com.mx.video.views.MXViewSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MXVideoStd extends FrameLayout implements SurfaceHolder.Callback {
    private static final long TICK_MS = 1000;

    private final MXConfig config = new MXConfig();
    private final List<MXVideoListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = this::tick;
    private final SurfaceView surfaceView;
    private final MXViewSet viewSet;
    private MXPlaySource source;
    private MediaPlayer player;
    private boolean prepared;
    /** Where to start (seconds) once the player is prepared; -1 for the beginning. */
    private int pendingSeek = -1;
    private MXState state = MXState.NORMAL;

    public MXVideoStd(Context context) {
        this(context, null);
    }

    public MXVideoStd(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXVideoStd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(0xFF000000);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        viewSet = new MXViewSet(context);
        addView(viewSet.controlBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        viewSet.playButton.setOnClickListener(v -> {
            if (state == MXState.PLAYING) {
                pausePlay();
            } else if (state == MXState.PAUSE) {
                continuePlay();
            } else if (player == null) {
                startPlay();
            }
        });
        viewSet.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekTo(seekBar.getProgress());
            }
        });
        updateControls(0, 0);
    }

    public MXConfig getConfig() {
        return config;
    }

    public void addOnVideoListener(MXVideoListener listener) {
        listeners.add(listener);
    }

    /** Sets what to play, from seekTo seconds (0: the beginning); reports NORMAL. */
    public void setSource(MXPlaySource source, int seekTo) {
        releasePlayer();
        this.source = source;
        pendingSeek = seekTo > 0 ? seekTo : -1;
        setState(MXState.NORMAL);
    }

    /** Plays the source from the start position; reports PLAYING once the player is ready. */
    public void startPlay() {
        if (source == null) {
            for (MXVideoListener listener : new ArrayList<>(listeners)) {
                listener.onEmptyPlay();
            }
            return;
        }
        releasePlayer();
        MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        mediaPlayer.setOnPreparedListener(mp -> onPrepared());
        mediaPlayer.setOnCompletionListener(mp -> {
            handler.removeCallbacks(ticker);
            setState(MXState.COMPLETE);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            fail("MediaPlayer error " + what + ", " + extra);
            return true;
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            for (MXVideoListener listener : new ArrayList<>(listeners)) {
                listener.onVideoSizeChange(width, height);
            }
        });
        try {
            Uri uri = source.getPlayUri();
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                mediaPlayer.setDataSource(uri.getPath());
            } else {
                mediaPlayer.setDataSource(getContext(), uri, source.getHeaderMap());
            }
            mediaPlayer.setLooping(source.isLooping());
            if (hasSurface()) {
                mediaPlayer.setDisplay(surfaceView.getHolder());
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(String.valueOf(e.getMessage()));
            return;
        }
        setBuffering(true);
    }

    public void pausePlay() {
        if (state == MXState.PLAYING && player != null) {
            player.pause();
            handler.removeCallbacks(ticker);
            setState(MXState.PAUSE);
        }
    }

    public void continuePlay() {
        if (state == MXState.PAUSE && player != null) {
            player.start();
            setState(MXState.PLAYING);
            tick();
        }
    }

    /** Moves to the given second; before the player is ready, playing will start there. */
    public void seekTo(int seconds) {
        if (player != null && prepared) {
            player.seekTo(seconds * 1000);
            updateControls(seconds, player.getDuration() / 1000);
        } else {
            pendingSeek = seconds;
        }
    }

    /** Stops playing and returns to NORMAL; the source stays set. */
    public void stopPlay() {
        releasePlayer();
        setState(MXState.NORMAL);
    }

    /** Shows the picture again when the view comes back (its surface may have been recreated meanwhile). */
    public void onStart() {
        if (player != null && hasSurface()) {
            player.setDisplay(surfaceView.getHolder());
        }
    }

    public void release() {
        releasePlayer();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(null);
        }
    }

    private boolean hasSurface() {
        Surface surface = surfaceView.getHolder().getSurface();
        return surface != null && surface.isValid();
    }

    private void onPrepared() {
        prepared = true;
        setBuffering(false);
        if (pendingSeek >= 0) {
            player.seekTo(pendingSeek * 1000);
            pendingSeek = -1;
        }
        player.start();
        setState(MXState.PLAYING);
        tick();
    }

    private void tick() {
        handler.removeCallbacks(ticker);
        if (player == null || state != MXState.PLAYING) {
            return;
        }
        int position = player.getCurrentPosition() / 1000;
        int duration = player.getDuration() / 1000;
        updateControls(position, duration);
        for (MXVideoListener listener : new ArrayList<>(listeners)) {
            listener.onPlayTicket(position, duration);
        }
        if (player != null && state == MXState.PLAYING) {
            handler.postDelayed(ticker, TICK_MS);
        }
    }

    private void fail(String message) {
        releasePlayer();
        for (MXVideoListener listener : new ArrayList<>(listeners)) {
            listener.onError(source, message);
        }
        setState(MXState.ERROR);
    }

    private void releasePlayer() {
        handler.removeCallbacks(ticker);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    private void setState(MXState newState) {
        state = newState;
        viewSet.playButton.setText(newState == MXState.PLAYING ? "暂停" : "播放");
        for (MXVideoListener listener : new ArrayList<>(listeners)) {
            listener.onStateChange(newState, viewSet);
        }
    }

    private void setBuffering(boolean buffering) {
        for (MXVideoListener listener : new ArrayList<>(listeners)) {
            listener.onBuffering(buffering);
        }
    }

    private void updateControls(int position, int duration) {
        viewSet.seekBar.setMax(Math.max(duration, 0));
        viewSet.seekBar.setProgress(position);
        viewSet.timeText.setText(time(position) + " / " + time(duration));
    }

    private static String time(int seconds) {
        int s = Math.max(seconds, 0);
        return String.format(Locale.ROOT, "%02d:%02d", s / 60, s % 60);
    }
}
