/*
 * Turns a TextView into a 60-second countdown: while it runs, the view is unclickable and shows
 * the seconds left; when it ends, the view is clickable again with its reset text.
 */
package com.velnotra.sshare.utils;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class CountDownTimeUtil {
    private int countDownMillis= 60*1000;
    private CountDownTimer timer;

    /**
     * Held weakly so a pending timer does not keep the view alive; each use checks that it still
     * exists.
     */
    private WeakReference<TextView> tvCodeWr;

    public CountDownTimeUtil(TextView tvCode){
        tvCodeWr=new WeakReference<>(tvCode);
    }

    public void runTimer(){
        timer=new CountDownTimer(countDownMillis,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (tvCodeWr.get()!=null){
                    tvCodeWr.get().setClickable(false);
                    // Integer division drops the fraction, so 45,300 ms left shows '45s'.
                    tvCodeWr.get().setText(millisUntilFinished/1000+"s");
                    tvCodeWr.get().setTextColor(Color.parseColor("#666666"));
                }
            }

            @Override
            public void onFinish() {
                if (tvCodeWr.get()!=null){
                    tvCodeWr.get().setClickable(true);
                    tvCodeWr.get().setText("重新获取");
                    tvCodeWr.get().setTextColor(Color.parseColor("#ff0000"));
                }
                // Inside the timer this resolves to CountDownTimer.cancel(), not the outer
                // cancel().
                cancel();
            }
        };
        timer.start();
    }

    public void cancel(){
        if (timer!=null){
            // Calls onFinish directly so the view is restored at once.
            timer.onFinish();
            timer.cancel();
            timer=null;
        }
    }
}
