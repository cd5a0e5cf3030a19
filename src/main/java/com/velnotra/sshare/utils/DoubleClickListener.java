/*
 * Treats a click within one second of the previous one as a double click, and any other as a
 * single click.
 */
package com.velnotra.sshare.utils;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {
    private static final long DOUBLE_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        //双击事件
        if (currentTime - lastClickTime < DOUBLE_TIME) {
            onDoubleClick(v);
        }else{
            onOneClick(v);
        }
        // Every click resets the reference time, so three quick clicks give single, double,
        // double.
        lastClickTime = currentTime;
    }

    public abstract void onDoubleClick(View v);

    public abstract void onOneClick(View v);
}
