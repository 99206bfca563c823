/*
 * Keeps a map from caller keys to notification ids and posts every notification on one
 * low-importance "download" channel. On Android O and later the channel is created when it is
 * absent. Callers build with newBuilder, then show and cancel by key.
 */
package com.melvabex.dualapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * One notification per key: the same key always updates the same notification.
 */
public class NotificationHelper<T> {
    private static final String CHANNEL_ID = "download";
    /**
     * Ids are handed out in the order keys are first shown, starting at 1, and entries are never
     * removed.
     */
    private final Map<T, Integer> ids = new HashMap<>();

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public NotificationCompat.Builder newBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager(context).getNotificationChannel(CHANNEL_ID) == null) {
            manager(context).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID);
    }

    public synchronized void show(Context context, T key, Notification notification) {
        Integer id = ids.get(key);
        if (id == null) {
            // The next id is the map size plus one, so keys A and then B get ids 1 and 2.
            id = ids.size() + 1;
            ids.put(key, id);
        }
        manager(context).notify(id, notification);
    }

    public synchronized void cancel(Context context, T key) {
        Integer id = ids.get(key);
        // A key that was never shown is ignored. The key stays mapped after cancel, so showing it
        // again reuses the same id.
        if (id != null) {
            manager(context).cancel(id);
        }
    }
}
