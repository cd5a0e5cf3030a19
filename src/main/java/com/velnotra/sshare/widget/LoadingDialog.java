/*
 * The spinner layout is built in code, and the dialog cannot be closed by back or by an outside
 * touch, so it stays up until the worker thread posts its result back. start() is the only entry
 * point that runs the work.
 */
package com.velnotra.sshare.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A modal spinner shown while a {@link LoadingDialogExecute} runs off the UI thread; when it ends
 * the dialog closes and the result callback runs on the UI thread.
 */
public class LoadingDialog extends Dialog {

    private static final String TAG = "LoadingDialog";

    private final LoadingDialogExecute loadingDialogExecute;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LoadingDialog(Context context, LoadingDialogExecute loadingDialogExecute) {
        super(context);
        this.loadingDialogExecute = loadingDialogExecute;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // 24dp of padding in pixels: at density 2.0 this is 48 px, and at 2.625 it is
        // Math.round(63.0) = 63 px.
        int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);
        FrameLayout content = new FrameLayout(context);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        setContentView(content);
    }

    /**
     * Shows the spinner and starts the work.
     */
    public void start() {
        show();
        new Thread(() -> {
            boolean success;
            try {
                success = loadingDialogExecute.execute();
            } catch (Exception e) {
                // Any exception from execute() is logged and turned into failure, so
                // executeFailure covers a thrown exception as well as a false return.
                Log.e(TAG, "execute failed", e);
                success = false;
            }
            // The result is copied into a final local because the posted lambda can only capture
            // effectively final variables, and success is assigned in two branches.
            final boolean result = success;
            mainHandler.post(() -> {
                // The spinner is dismissed before either callback, so a callback that shows a new
                // dialog does so with this one already gone.
                dismiss();
                if (result) {
                    loadingDialogExecute.executeSuccess();
                } else {
                    loadingDialogExecute.executeFailure();
                }
            });
        }, TAG).start();
    }
}
