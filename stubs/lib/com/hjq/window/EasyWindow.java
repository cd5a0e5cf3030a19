// Stand-in for EasyWindow (com.hjq.window, not served here): a floating window added through WindowManager.
package com.hjq.window;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A window over an activity ({@link #with(Activity)}, closed with it) or over every app
 * ({@link #with(Application)}, needs the overlay permission).
 */
public class EasyWindow<X extends EasyWindow<?>> {
    private static final List<EasyWindow<?>> SHOWING = new ArrayList<>();

    private final Context context;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final FrameLayout decorView;
    private final Activity activity;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private boolean showing;

    public static EasyWindow<?> with(Activity activity) {
        return new EasyWindow<>(activity, activity, WindowManager.LayoutParams.TYPE_APPLICATION);
    }

    public static EasyWindow<?> with(Application application) {
        return new EasyWindow<>(application, null, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
    }

    private EasyWindow(Context context, Activity activity, int type) {
        this.context = context;
        this.activity = activity;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        decorView = new FrameLayout(context);
        params.type = type;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    }

    /** Closes every window shown through this class. */
    public static void cancelAll() {
        for (EasyWindow<?> window : new ArrayList<>(SHOWING)) {
            window.cancel();
        }
    }

    @SuppressWarnings("unchecked")
    public X setContentView(int layoutId) {
        decorView.removeAllViews();
        LayoutInflater.from(context).inflate(layoutId, decorView, true);
        return (X) this;
    }

    @SuppressWarnings("unchecked")
    public X setGravity(int gravity) {
        params.gravity = gravity;
        if (showing) {
            windowManager.updateViewLayout(decorView, params);
        }
        return (X) this;
    }

    /** Call after {@link #setContentView(int)}. */
    @SuppressWarnings("unchecked")
    public <V extends View> X setOnClickListener(int viewId, OnClickListener<V> listener) {
        V view = decorView.findViewById(viewId);
        view.setOnClickListener(v -> listener.onClick(this, (V) v));
        return (X) this;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int viewId) {
        return (V) decorView.findViewById(viewId);
    }

    public void show() {
        if (showing) {
            windowManager.updateViewLayout(decorView, params);
            return;
        }
        windowManager.addView(decorView, params);
        showing = true;
        SHOWING.add(this);
        if (activity != null) {
            lifecycleCallbacks = new ActivityClosed();
            activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * EasyWindow's own cancel() is public. Here it is private, so a window closes only through
     * cancelAll() or when the activity it was shown over is destroyed.
     */
    private void cancel() {
        if (!showing) {
            return;
        }
        showing = false;
        SHOWING.remove(this);
        if (lifecycleCallbacks != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
        }
        windowManager.removeViewImmediate(decorView);
    }

    public interface OnClickListener<V extends View> {
        void onClick(EasyWindow<?> easyWindow, V view);
    }

    /** A window over an activity may not outlive it. */
    private class ActivityClosed implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityDestroyed(Activity destroyed) {
            if (destroyed == activity) {
                cancel();
            }
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }
    }
}
