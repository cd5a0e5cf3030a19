/*
 * Wraps SeekBar's own change listener, which the constructor installs; a plain
 * OnSeekBarChangeListener set afterwards replaces it and silences the range listener. Every
 * progress change is reported as a pair ending at 100, and every drag is reported as the left
 * thumb's.
 */
package com.velnotra.sshare.widget.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A 0-100 slider with one thumb (the left value); the range it reports runs from the thumb to
 * the maximum.
 */
public class RangeSeekBar extends SeekBar {

    private static final int MAX = 100;

    private OnRangeChangedListener onRangeChangedListener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The maximum is fixed at 100 here, so the right value reported below always matches the
        // end of the track.
        setMax(MAX);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (onRangeChangedListener != null) {
                    // For progress 30 the listener receives (30f, 100f, fromUser); the right value
                    // never moves.
                    onRangeChangedListener.onRangeChanged(RangeSeekBar.this, progress, MAX, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (onRangeChangedListener != null) {
                    onRangeChangedListener.onStartTrackingTouch(RangeSeekBar.this, true);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (onRangeChangedListener != null) {
                    onRangeChangedListener.onStopTrackingTouch(RangeSeekBar.this, true);
                }
            }
        });
    }

    public void setOnRangeChangedListener(OnRangeChangedListener onRangeChangedListener) {
        this.onRangeChangedListener = onRangeChangedListener;
    }

    /**
     * Rounds to the nearest whole step: 42.5 becomes 43 and 42.4 becomes 42; ProgressBar then
     * clamps anything outside 0..100.
     */
    public void setProgress(float value) {
        setProgress(Math.round(value));
    }
}
