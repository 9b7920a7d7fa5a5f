/*
 * Keeps a single NotificationHelper over the application context; getInstance returns null until
 * createInstance has run. showNotification posts a big-text notification on one fixed channel,
 * keyed by id, and showToast shows a short toast.
 */
package com.lordevo.router.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.lordevo.R;

/**
 * Shows the app's notifications (one instance, made by DestinyService) and toasts.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "router_messages";
    private static NotificationHelper instance;

    private final Context context;

    private NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Each call replaces the previous instance, keeping the application context of whatever
     * Context is passed.
     */
    public static void createInstance(Context context) {
        instance = new NotificationHelper(context.getApplicationContext());
    }

    public static NotificationHelper getInstance() {
        return instance;
    }

    /**
     * Shows title and text, expandable to message; a later notification with the same id
     * replaces it.
     */
    public void showNotification(String title, String text, String message, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on; creating one whose id already exists adds no
        // second channel, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // NotificationCompat ignores the channel id below Android O.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSmallIcon(getMipmapId());
        manager.notify(id, builder.build());
    }

    /** The notification icon. */
    public static int getMipmapId() {
        return R.mipmap.ic_launcher_foreground;
    }

    /**
     * Needs no instance; a null context shows nothing.
     */
    public static void showToast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
