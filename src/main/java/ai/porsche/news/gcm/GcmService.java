/*
 * Handles incoming GCM messages by their "collapse_key" value: "sync" starts SyncService,
 * "feedback" starts FeedbackSyncService and posts a notification, "notif" only posts one, and any
 * other value does nothing. Title and text come from the "title" and "message" extras and go to
 * NotificationHelper with the application context.
 */
package ai.porsche.news.gcm;

import ai.porsche.news.remoting.sync.FeedbackSyncService;
import ai.porsche.news.remoting.sync.SyncService;
import ai.porsche.news.util.NotificationHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class GcmService extends GcmListenerService
{

    @Override
    public final void onMessageReceived(String from, Bundle data)
    {
        String message_type = data.getString("collapse_key");

        // A message without a collapse_key is ignored.
        if (message_type != null)
        {

            // The three checks are separate ifs, but all compare the same string, so at most one
            // branch runs.
            if (message_type.equals("sync"))
            {
                Intent intent = new Intent(this, SyncService.class);
                startService(intent);
            }

            if (message_type.equals("feedback"))
            {
                startService(new Intent(this, FeedbackSyncService.class));

                String notificationTitle = data.getString("title");
                String notificationText = data.getString("message");
                sendNotification(notificationTitle, notificationText);
            }

            if (message_type.equals("notif"))
            {
                String notificationTitle = data.getString("title");
                String notificationText = data.getString("message");
                sendNotification(notificationTitle, notificationText);
            }
        }

    }


    @Override
    public final void onSendError(String msgID, String error)
    {
    }

    private void sendNotification(String title, String body)
    {
        Context mContext = getApplicationContext();
        NotificationHelper.notifyMessage(mContext, title, body);
    }
}
