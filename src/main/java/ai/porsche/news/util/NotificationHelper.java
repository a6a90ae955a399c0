/*
 * Posts each push message as its own notification on a single channel, created on Android O and
 * later. Tapping it opens HomeActivity with FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TOP.
 */
package ai.porsche.news.util;

import ai.porsche.news.HomeActivity;
import ai.porsche.news.R;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Shows push messages as notifications that open HomeActivity.
 */
public final class NotificationHelper {

    /**
     * Creating a channel that already exists does not fail, so the call on every message is
     * harmless.
     */
    private static final String CHANNEL_ID = "messages";
    /**
     * Each message takes a new id, so earlier notifications stay. The counter starts again at 0 in
     * every process, so the first id is 1.
     */
    private static int lastId = 0;

    public static void notifyMessage(Context context, String title, String body) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, which is updated on each call. FLAG_IMMUTABLE is added only from Android
        // M, where the flag exists.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        manager.notify(++lastId, builder.build());
    }
}
