package com.velnotra.sshare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * A wheel of strings: drag, fling or tap a neighbour to turn it; the listener hears each item
 * passing the centre and the centred item once the wheel stops.
 */
public class WheelView extends NumberPicker {

    /**
     * selecting is called for every value change; endSelect once the value has settled, after a
     * scroll ends or straight after a change made without one.
     */
    public interface OnSelectListener {
        void selecting(int id, String text);

        void endSelect(int id, int pos, String text);
    }

    private String[] items = new String[0];
    private OnSelectListener onSelectListener;
    /**
     * True from the first non-idle scroll state until the wheel is idle again; changes in between
     * report only selecting.
     */
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The items are for choosing, not for typing into.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (onSelectListener != null) {
                onSelectListener.selecting(getId(), getSelectedText());
            }
            // A change without a scroll (a key, or a tap on a neighbour) ends at once.
            if (!scrolling) {
                notifyEndSelect();
            }
        });
        setOnScrollListener((view, scrollState) -> {
            // Touch scrolling and flinging both count, so endSelect waits for the wheel to come to
            // rest.
            scrolling = scrollState != OnScrollListener.SCROLL_STATE_IDLE;
            if (!scrolling) {
                notifyEndSelect();
            }
        });
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    private void notifyEndSelect() {
        if (onSelectListener != null) {
            onSelectListener.endSelect(getId(), getValue(), getSelectedText());
        }
    }

    public void setData(ArrayList<String> data) {
        // Null data gives an empty wheel rather than an error.
        items = data == null ? new String[0] : data.toArray(new String[0]);
        // The displayed values must be cleared before the range shrinks below their count.
        setDisplayedValues(null);
        setMinValue(0);
        // With no items the range is 0..0, so getValue is 0 and getSelectedText returns "".
        setMaxValue(Math.max(items.length - 1, 0));
        setDisplayedValues(items.length == 0 ? null : items);
    }

    /**
     * Centres the item at index without notifying the listener.
     */
    public void setDefault(int index) {
        // An index outside the range is brought into it by NumberPicker.
        setValue(index);
    }

    /**
     * The centred item, or "" when there is none.
     */
    public String getSelectedText() {
        int value = getValue();
        // The bound check covers the empty wheel, where value 0 has no item.
        return value >= 0 && value < items.length ? items[value] : "";
    }
}
