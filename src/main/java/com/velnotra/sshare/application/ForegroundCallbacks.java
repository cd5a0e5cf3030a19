/*
 * A process-wide count of started activities. init registers one instance with the Application,
 * and get returns null until init has run. The started and stopped callbacks move the count and
 * fire listeners only when it crosses between zero and one. Listeners sit in a copy-on-write list,
 * so one can be added while a notification loop runs.
 */
package com.velnotra.sshare.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the started activities and tells its listeners when the app comes to the front or goes to the background.
 */
public class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static ForegroundCallbacks instance;
    private Application application;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int started;

    public static ForegroundCallbacks init(Application application) {
        // Calling init again with the same Application returns the existing instance without
        // registering it twice.
        if (instance == null || instance.application != application) {
            instance = new ForegroundCallbacks();
            instance.application = application;
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ForegroundCallbacks get() {
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: listeners hear foreground only on the step from 0 to 1, so a second
        // activity starting while one is shown leaves them silent.
        if (started++ == 0) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The started > 0 check keeps the count from going below zero when a stop arrives without
        // a matching start, as for an activity started before registration.
        if (started > 0 && --started == 0) {
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
