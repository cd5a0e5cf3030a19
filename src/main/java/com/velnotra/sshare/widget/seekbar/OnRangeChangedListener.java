/*
 * Callbacks for a range slider: the value pair on each change, and which thumb starts or stops
 * being dragged.
 */
package com.velnotra.sshare.widget.seekbar;

/**
 * Changes of a {@link RangeSeekBar}.
 */
public interface OnRangeChangedListener {

    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
