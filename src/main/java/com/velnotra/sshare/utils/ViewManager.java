package com.velnotra.sshare.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * The floating ball shown over other apps while casting; tapping it brings this app back to the
 * front.
 */
public class ViewManager {

    private static ViewManager instance;

    private final Application application;
    private final WindowManager windowManager;
    private View floatBall;

    /**
     * The ball outlives the calling activity, so it goes through the application's window manager
     * rather than the activity's one passed in.
     */
    public static synchronized ViewManager getInstance(Application application, WindowManager activityWindowManager) {
        if (instance == null) {
            instance = new ViewManager(application);
        }
        return instance;
    }

    private ViewManager(Application application) {
        this.application = application;
        this.windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Shows the ball at the right edge, once; needs the overlay permission.
     */
    public void showFloatBall() {
        if (floatBall != null) {
            return;
        }
        int size = Math.round(48 * application.getResources().getDisplayMetrics().density);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor("#CC1E88E5"));
        View ball = new View(application);
        ball.setBackground(circle);
        ball.setContentDescription("SShare");
        ball.setOnClickListener(v -> {
            Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            if (intent != null) {
                // The launcher intent with NEW_TASK brings the existing task to the front.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                application.startActivity(intent);
            }
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        windowManager.addView(ball, params);
        floatBall = ball;
    }

    /**
     * Removes the ball if it is shown.
     */
    public static synchronized void hideAll() {
        if (instance != null && instance.floatBall != null) {
            instance.windowManager.removeView(instance.floatBall);
            instance.floatBall = null;
        }
    }
}
