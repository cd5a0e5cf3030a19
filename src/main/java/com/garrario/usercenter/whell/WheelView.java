package com.garrario.usercenter.whell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel the date-picker layout (wheel_picker_date) inflates by this name; nothing drives it yet.
 */
public class WheelView extends View {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
