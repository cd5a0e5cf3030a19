/*
 * Shows short toasts from any thread and reuses one Toast, so a new message replaces the current
 * text instead of queuing another toast. Calls made off the main thread are posted to a
 * main-looper Handler that is created on first need.
 */
package com.garrario.usercenter.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Single shared toast, created with the first caller's Context and reused for every later
     * message.
     */
    private static Toast sToast;
    private static Handler sMainHandler;

    /**
     * 不可初始化
     */
    private ToastUtils() {
        throw new UnsupportedOperationException("it is a utils class, should not be newInstance");
    }

    /**
     * 显示Toast，该Toast为短显示
     *
     * @param ctx     上下文对象
     * @param content 需要显示的内容
     */
    public static void show(final Context ctx, final String content) {
        // Calls from other threads are handed to the main looper, so showInner reads and writes
        // sToast only on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (sMainHandler == null) {
                sMainHandler = new Handler(Looper.getMainLooper());
            }
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showInner(ctx, content);
                }
            });
        } else {
            showInner(ctx, content);
        }
    }

    /**
     * The first call's context and message create the toast; later calls only replace the text and
     * show it again, so the context passed on those later calls is ignored.
     */
    private static void showInner(Context context, String message) {
        if (sToast == null) {
            sToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        } else {
            sToast.setText(message);
        }
        sToast.show();
    }
}
