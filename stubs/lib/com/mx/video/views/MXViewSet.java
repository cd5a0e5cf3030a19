// Stand-in for MXVideo's MXViewSet (com.mx.video, not served here): the control views of a video view.
package com.mx.video.views;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class MXViewSet {
    /** The bar at the bottom holding the others. */
    public final LinearLayout controlBar;
    public final Button playButton;
    public final SeekBar seekBar;
    /** Position / duration. */
    public final TextView timeText;

    public MXViewSet(Context context) {
        controlBar = new LinearLayout(context);
        controlBar.setGravity(Gravity.CENTER_VERTICAL);
        controlBar.setBackgroundColor(0x80000000);
        playButton = new Button(context);
        controlBar.addView(playButton);
        seekBar = new SeekBar(context);
        controlBar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        timeText = new TextView(context);
        timeText.setTextColor(0xFFFFFFFF);
        controlBar.addView(timeText);
    }
}
