/*
 * Checks push registration and handling. HomeActivity sends the registration id stored in the GCM
 * preferences to /gcm, once per id, and again after an app version change. GcmService turns a
 * message into a started sync service, a notification, or both, chosen by its collapse_key. The
 * push helper builds a fresh GcmService for each message, while notifications pile up in the one
 * NotificationManager that the test reads.
 */
package ai.porsche.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import ai.porsche.news.gcm.GcmService;
import ai.porsche.news.remoting.sync.FeedbackSyncService;
import ai.porsche.news.remoting.sync.SyncService;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends BackendTest {

    @Test
    public void homeSendsRegistrationIdOnce() throws InterruptedException {
        login("ana", "ana-pass");
        Robolectric.buildActivity(HomeActivity.class).setup();
        // saved_to_server turns true once the id has reached the backend, which keeps it as the
        // user's device token.
        idleUntil(() -> context.getSharedPreferences("GCM", 0).getBoolean("saved_to_server", false));

        assertEquals(context.getSharedPreferences("GCM", 0).getString("registration_id", null), backend.deviceToken("ana"));
        Robolectric.buildActivity(HomeActivity.class).setup();
        // A request that must not happen cannot be waited for. The test therefore sleeps in real
        // time to let any background send reach the server, and then counts the /gcm calls.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, backend.calls("/gcm"));
    }

    @Test
    public void upgradeSendsNewRegistrationId() {
        // The stored app version -1 differs from the running app's version, so home registers
        // again even though saved_to_server is true.
        context.getSharedPreferences("GCM", 0).edit().putString("registration_id", "old-id")
                .putInt("appVersion", -1).putBoolean("saved_to_server", true).commit();
        login("ana", "ana-pass");
        Robolectric.buildActivity(HomeActivity.class).setup();
        idleUntil(() -> backend.deviceToken("ana") != null);
        assertEquals(context.getSharedPreferences("GCM", 0).getString("registration_id", null), backend.deviceToken("ana"));
    }

    private Intent push(String collapseKey) {
        GcmService service = Robolectric.buildService(GcmService.class).create().get();
        Bundle data = new Bundle();
        // A null key leaves collapse_key out of the bundle entirely.
        if (collapseKey != null) {
            data.putString("collapse_key", collapseKey);
        }
        data.putString("title", "Reply");
        data.putString("message", "We answered your feedback");
        service.onMessageReceived("sender", data);
        // Null when the message started no service.
        return shadowOf(service).getNextStartedService();
    }

    @Test
    public void pushIsRoutedByCollapseKey() {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

        assertEquals(FeedbackSyncService.class.getName(), push("feedback").getComponent().getClassName());
        List<Notification> shown = notifications.getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Reply", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("We answered your feedback", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(HomeActivity.class.getName(), shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // A sync push starts SyncService but posts no notification, so the count stays 1.
        assertEquals(SyncService.class.getName(), push("sync").getComponent().getClassName());
        assertEquals(1, notifications.size());

        // A notif push only notifies and starts nothing. A message without a key does neither.
        assertNull(push("notif"));
        assertEquals(2, notifications.size());

        assertNull(push(null));
        assertEquals(2, notifications.size());
    }
}
