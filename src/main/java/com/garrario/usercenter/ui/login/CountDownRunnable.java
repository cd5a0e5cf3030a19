/*
 * Counts a number of seconds down on a background thread. Each second it posts to the TextView's
 * UI thread to disable the view and show the seconds left, then it re-enables the view with a
 * request-again label.
 */
package com.garrario.usercenter.ui.login;

import android.widget.TextView;

public class CountDownRunnable implements Runnable {
    private TextView textView;
    private int time;

    public CountDownRunnable(TextView textView, int time) {
        this.textView = textView;
        this.time = time;
    }

    @Override
    public void run() {
        for (; time > 0; --time) {
            textView.post(new Runnable() {
                @Override
                public void run() {
                    textView.setEnabled(false);
                    textView.setText(time + "秒后重新获取");
                }
            });
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt only prints the trace; the loop keeps counting down.
                e.printStackTrace();
            }
        }
        textView.post(new Runnable() {
            @Override
            public void run() {
                textView.setEnabled(true);
                textView.setText("重新获取验证码");
            }
        });
    }
}
