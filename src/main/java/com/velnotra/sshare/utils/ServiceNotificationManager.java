/*
 * Keeps one lazily built foreground notification, a single channel and the system
 * NotificationManager in static fields shared by all callers. getNotification fills those fields
 * and, on Android O and later, registers the channel with ID "1" before building. sendNotification
 * posts a titled alert under the foreground ID, and removeNotification cancels everything the app
 * has posted. getNotification must have run once before removeNotification has any effect.
 */
package com.velnotra.sshare.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.velnotra.sshare.R;
import com.velnotra.sshare.SmartConnectMainActivity;

public class ServiceNotificationManager {
    public static final int NOTIFICATION_FOREGROUND_ID = 0x01;
    private static final String NOTIFICATION_CHANNEL_ID = "1";

    /**
     * Built on the first call and then reused, so later callers get that same object; no title,
     * text or icon is set on it here.
     */
    public static Notification mNotification = null;
    private static NotificationChannel mChannel = null;
    private static NotificationManager mNotificationManager = null;

    public static Notification getNotification(Context context) {
        if (mNotificationManager == null)
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mChannel == null)
                mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            // Runs on every call; creating a channel whose ID already exists does not add a second
            // channel.
            mNotificationManager.createNotificationChannel(mChannel);
            if (mNotification == null) {
                mNotification = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID).build();
            }
        }
        // Below O there are no channels, so the compat builder without a channel ID is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && mNotification == null) {
            mNotification = new NotificationCompat.Builder(context).build();
        }
        return mNotification;
    }

    public static void removeNotification() {
        // This does nothing until getNotification has run, because that sets the manager.
        if (mNotificationManager == null) return;
        mNotificationManager.cancelAll();
    }

    public static void sendNotification(Context context, String title, String text) {

        PendingIntent pendingIntent;
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent rather than
        // creating another, and a tap opens SmartConnectMainActivity.
        pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, SmartConnectMainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        //实例化通知栏构造器NotificationCompat.Builder
        Notification notification = new NotificationCompat.Builder(context,NOTIFICATION_CHANNEL_ID)
                //设置标题
                .setContentTitle(title)
                //setContentText 消息来了，通知栏提示内容
                .setContentText(text)
                //设置时间
                .setWhen(System.currentTimeMillis())
                //设置小图标
                .setSmallIcon(R.mipmap.ic_launcher)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                //通过builder.build()构建通知
                .build();
        // Setting defaults after build replaces the sound-and-vibrate value given to the builder
        // with DEFAULT_ALL, which adds the default lights.
        notification.defaults = Notification.DEFAULT_ALL;
        // Posting under the foreground ID replaces the notification shown with that ID.
        // getNotification sets the manager and, on O or later, creates the channel.
        getNotification(context);
        mNotificationManager.notify(NOTIFICATION_FOREGROUND_ID, notification);
    }
}
