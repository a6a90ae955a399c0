/*
 * Robolectric tests of SyncService against BackendTest's backend. They check which categories are
 * fetched and stored, that a seen flag set on the server comes back, that answers without results
 * leave rows and versions alone, and that an unknown token ends the sync.
 */
package ai.porsche.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.porsche.news.data.DbContract.ArticleEntry;
import ai.porsche.news.events.Event;
import ai.porsche.news.events.SyncComplete;
import ai.porsche.news.remoting.sync.SetSeenSync;
import ai.porsche.news.remoting.sync.SyncService;
import ai.porsche.news.util.PrefUtils;

import android.database.Cursor;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticlesSyncTest extends BackendTest {

    private void runSyncService() {
        // The wait ends when the service calls stopSelf, which happens on success and on failure
        // alike.
        SyncService service = Robolectric.buildService(SyncService.class).create().startCommand(0, 1).get();
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    /** Each stored article's "category seen sticky", by id. */
    private Map<Long, String> articles() {
        Map<Long, String> rows = new LinkedHashMap<>();
        try (Cursor cursor = context.getContentResolver().query(ArticleEntry.CONTENT_URI,
                new String[]{ArticleEntry._ID, ArticleEntry.COLUMN_CATEGORY, ArticleEntry.COLUMN_SEEN, ArticleEntry.COLUMN_STICKY},
                null, null, ArticleEntry._ID)) {
            while (cursor.moveToNext()) {
                // For example, article 101 in category 1, unseen and sticky, reads "1 0 1".
                rows.put(cursor.getLong(0), cursor.getInt(1) + " " + cursor.getInt(2) + " " + cursor.getInt(3));
            }
        }
        return rows;
    }

    @Test
    public void syncStoresChangedCategoriesOnly() {
        login("ana", "ana-pass");
        List<Event> events = new EventRecorder().events;
        runSyncService();

        // On the first run every stored version is 0, so all three categories are fetched, giving
        // three /articles calls and five rows.
        assertEquals(Map.of(101L, "1 0 1", 102L, "1 1 0", 201L, "2 0 0", 301L, "3 0 1", 302L, "3 0 0"), articles());
        assertEquals(3, backend.calls("/articles"));
        assertTrue(events.get(events.size() - 1) instanceof SyncComplete);

        // The stored versions now equal the server's, so no category request is made; the call
        // count stays 3 and SyncComplete is still the last event.
        runSyncService();
        assertEquals(3, backend.calls("/articles"));
        assertTrue(events.get(events.size() - 1) instanceof SyncComplete);
    }

    @Test
    public void articleMarkedSeenComesBackSeen() {
        login("ana", "ana-pass");
        // The seen flag is set on the backend first. The sync then replaces the stored row with
        // the server's copy, which is seen.
        new SetSeenSync(context, 301).start();
        idleUntil(() -> backend.calls("/seen") == 1);

        runSyncService();
        assertEquals("3 1 1", articles().get(301L));
    }

    @Test
    public void answersWithoutResultsKeepStoredArticles() throws Exception {
        login("ana", "ana-pass");
        runSyncService();
        Map<Long, String> stored = articles();

        // An init answer without a result stops the service before any category request.
        answer(Map.of("/init", "{\"code\":200}"));
        runSyncService();
        // Info's version 9 differs from the stored one, but its answer has no results. Rows are
        // kept, and the info version stays 3, the value stored by the first sync.
        answer(Map.of("/init", "{\"code\":200,\"results\":{\"info_version\":9,\"positions_version\":1,\"offers_version\":2}}", "/articles", "{\"code\":200}"));
        runSyncService();
        assertEquals(stored, articles());
        assertEquals(3, PrefUtils.getCategoryVersion(context, SyncService.CATEGORY_INFO));
    }

    @Test
    public void unknownTokenIsClearedAndStopsSync() {
        // The backend does not know this token. The test expects the init answer's handling to
        // clear it and to start no article request.
        PrefUtils.setUserToken(context, "not-a-session");
        runSyncService();
        assertNull(PrefUtils.getUserToken(context));
        assertEquals(0, backend.calls("/articles"));
    }
}
