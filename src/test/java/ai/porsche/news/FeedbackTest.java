/*
 * Drives the feedback screens and sync against the local backend that each test starts: the home
 * list and detail screen, the service that rewrites the local feedback table, and the failure
 * paths of FeedbackSync. Tests log in first when they need a live session. The two failure tests
 * skip login: one swaps in a server whose answer lacks results, the other plants a token the
 * backend does not know. Results arrive on other threads, so each check waits through idleUntil,
 * which runs the main looper until its condition holds.
 */
package ai.porsche.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.porsche.news.data.DbContract.FeedbackEntry;
import ai.porsche.news.events.Event;
import ai.porsche.news.events.GetFeedbackRequestFailed;
import ai.porsche.news.remoting.sync.FeedbackSync;
import ai.porsche.news.remoting.sync.FeedbackSyncService;
import ai.porsche.news.util.PrefUtils;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends BackendTest {

    /**
     * Reads a TextView's text under parent by id. A missing id or a view of another type throws
     * instead of giving null.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The wait for a non-empty feedback text lets callers read every field of the detail screen at
     * once, whatever it loads after setup().
     */
    private FeedbackActivity openDetail(Intent intent) {
        FeedbackActivity detail = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        idleUntil(() -> !text(detail.getWindow().getDecorView(), R.id.feedback_text).isEmpty());
        return detail;
    }

    @Test
    public void homeListFillsNewestFirstAndOpensDetail() {
        login("ana", "ana-pass");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Two rows are expected for this user, and the list fills asynchronously, so its child
        // count is polled.
        idleUntil(() -> list.getChildCount() == 2);

        // Row 0 is the newer item, with no reply, so its reply box is GONE. Row 1 carries a staff
        // reply. The empty-list text must stay hidden once rows exist.
        View newest = list.getChildAt(0);
        View older = list.getChildAt(1);
        assertEquals("Could the news come with larger photos?", text(newest, R.id.feedback_text));
        assertEquals(View.GONE, newest.findViewById(R.id.reply_container).getVisibility());
        assertEquals("Thank you, the next update fixes it.", text(older, R.id.reply_text));
        assertEquals(View.GONE, home.findViewById(R.id.empty_text).getVisibility());

        // Clicking a row starts the detail screen. The extra is named article_id but holds the
        // feedback id, which is 1 for the older row.
        older.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(1L, intent.getLongExtra("article_id", -1));
        View detail = openDetail(intent).getWindow().getDecorView();
        assertEquals("The offers page stays empty on my phone.", text(detail, R.id.feedback_text));
        assertEquals("2026-11-02 10:15", text(detail, R.id.date));
        assertEquals("Thank you, the next update fixes it.", text(detail, R.id.reply_text));
        assertEquals("2026-11-03 09:00", text(detail, R.id.reply_date));

        // Feedback 2, the newer one, has no reply, so the detail screen hides its reply box as
        // well.
        View noReply = openDetail(new Intent(context, FeedbackActivity.class).putExtra("article_id", 2L)).getWindow().getDecorView();
        assertEquals(View.GONE, noReply.findViewById(R.id.reply_container).getVisibility());
    }

    @Test
    public void serviceReplacesLocalTableAndStopsItself() {
        login("ana", "ana-pass");
        // A row with id 99 that the server never returns. It must be gone after the sync, which
        // shows that the service replaces the table instead of merging into it.
        ContentValues stale = new ContentValues();
        stale.put(FeedbackEntry._ID, 99);
        stale.put(FeedbackEntry.COLUMN_TEXT, "gone from the server");
        context.getContentResolver().insert(FeedbackEntry.CONTENT_URI, stale);

        // startCommand(0, 1) passes no flags and start id 1. The test then waits until the service
        // calls stopSelf itself once the sync ends.
        FeedbackSyncService service = Robolectric.buildService(FeedbackSyncService.class).create().startCommand(0, 1).get();
        idleUntil(() -> shadowOf(service).isStoppedBySelf());

        List<Long> ids = new ArrayList<>();
        // Sorting by _id makes the expected list independent of insertion order. Only the server's
        // ids 1 and 2 may remain.
        try (Cursor cursor = context.getContentResolver().query(FeedbackEntry.CONTENT_URI, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        assertEquals(List.of(1L, 2L), ids);
    }

    @Test
    public void refreshEndingWhileHomeIsStoppedStopsSpinner() throws Exception {
        login("ana", "ana-pass");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        idleUntil(() -> list.getChildCount() == 2);
        SwipeRefreshLayout swipe = controller.get().findViewById(R.id.swipeContainer);
        // A swipe gesture is not simulated here. Instead the app's refresh listener is read from
        // the private field mListener and called directly, as a pull would call it.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);

        // The spinner is shown first, as a user's pull would show it, so the test can watch it
        // being turned off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(swipe)).onRefresh();
        // Stopping the activity before the answer arrives checks that the spinner is still cleared
        // when the result lands after onStop.
        controller.pause().stop();
        idleUntil(() -> !swipe.isRefreshing());
    }

    @Test
    public void answerWithoutResultsIsFailureAndKeepsLocalTable() throws Exception {
        // No login here. answer() replaces the backend, so no session is needed. The row with id 7
        // stands for data from an earlier sync.
        ContentValues kept = new ContentValues();
        kept.put(FeedbackEntry._ID, 7);
        kept.put(FeedbackEntry.COLUMN_TEXT, "kept");
        context.getContentResolver().insert(FeedbackEntry.CONTENT_URI, kept);
        // Only /feedback is mapped, and its body has code 200 but no results field. The app must
        // treat that as a failure, not as an empty list.
        answer(Map.of("/feedback", "{\"code\":200}"));
        // The recorder is registered before start() so that the first event of the sync is not
        // missed.
        List<Event> events = new EventRecorder().events;

        FeedbackSync sync = new FeedbackSync(context);
        sync.start();
        idleUntil(() -> !events.isEmpty());

        assertTrue(events.get(0) instanceof GetFeedbackRequestFailed);
        // The running flag must be cleared on failure as well as on success.
        assertFalse(sync.requestRunning);
        try (Cursor cursor = context.getContentResolver().query(FeedbackEntry.CONTENT_URI, null, null, null, null)) {
            // A single row shows that the failed answer left the table untouched.
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void unknownTokenIsClearedAndReportedAsLoginExpired() {
        // The backend holds no session for this token, so /feedback answers 401 INVALID_TOKEN.
        PrefUtils.setUserToken(context, "not-a-session");
        List<Event> events = new EventRecorder().events;

        new FeedbackSync(context).start();
        idleUntil(() -> !events.isEmpty());

        assertTrue(events.get(0) instanceof GetFeedbackRequestFailed);
        // The app reports the refused token under the event name login_expired and removes the
        // stored token.
        assertEquals("login_expired", events.get(0).getName());
        assertNull(PrefUtils.getUserToken(context));
    }
}
