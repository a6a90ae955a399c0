/*
 * Runs one sync per start. An init request returns each category's server version, and every
 * category whose stored version differs gets its own article request. Each answer replaces that
 * category's rows and then stores the new version. The pending counter, raised as category syncs
 * start and lowered as each is stored, decides when SyncComplete is posted and the service stops.
 * A ServerError or RequestFailed on the bus stops the service at once, without SyncComplete.
 */
package ai.porsche.news.remoting.sync;

import ai.porsche.news.R;
import ai.porsche.news.data.DbContract.ArticleEntry;
import ai.porsche.news.events.Event;
import ai.porsche.news.events.RequestFailed;
import ai.porsche.news.events.ServerError;
import ai.porsche.news.events.SyncComplete;
import ai.porsche.news.remoting.model.Articol;
import ai.porsche.news.remoting.model.Init;
import ai.porsche.news.remoting.request.ArticoleRequest;
import ai.porsche.news.remoting.request.InitRequest;
import ai.porsche.news.remoting.response.ArticoleResponse;
import ai.porsche.news.remoting.response.InitResponse;
import ai.porsche.news.util.PrefUtils;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Response;

import de.greenrobot.event.EventBus;

/**
 * Asks the backend for each category's version and syncs the articles of every category whose
 * version changed since its last sync; posts SyncComplete and stops once all of them are stored.
 */
public class SyncService extends Service {

    private final static String TAG = SyncService.class.getSimpleName();

    /**
     * Each number is stored in the articles category column, appended to the preference key for
     * its version, and sent in ArticoleRequest.
     */
    public final static int CATEGORY_INFO = 1;
    public final static int CATEGORY_POSITIONS = 2;
    public final static int CATEGORY_OFFERS = 3;

    /**
     * Categories started by the last init answer and not yet stored.
     */
    private int pending;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        // Registering before any request is sent lets failure events from the syncs reach onEvent.
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final BaseSync init = new BaseSync(getApplicationContext()) {
        };
        init.TAG = TAG;
        init.requestTag = init;
        // The token comes from preferences and is null when nobody is logged in.
        init.mParams = new InitRequest(PrefUtils.getUserToken(this)).getParams();
        init.send(R.string.INIT, InitResponse.class, new Response.Listener<InitResponse>() {
            @Override
            public void onResponse(InitResponse response) {
                init.requestRunning = false;
                // Code 200 with a result starts the category syncs. A 200 without a result, or any
                // other code, stops the service without SyncComplete, and a 401 also calls
                // loginExpired first.
                if (response != null && response.code == 200 && response.result != null) {
                    syncCategories(response.result);
                } else {
                    if (response != null && response.code == 401) {
                        init.loginExpired();
                    }
                    stopSelf();
                }
            }
        });
        // START_STICKY lets the system restart the service after killing it, which sends a new
        // init request.
        return START_STICKY;
    }

    private void syncCategories(Init init) {
        // If no category differs, pending stays 0 and SyncComplete is posted at once. This happens
        // on ArticlesSyncTest's second run.
        pending = 0;
        syncCategory(CATEGORY_INFO, init.info_version);
        syncCategory(CATEGORY_POSITIONS, init.positions_version);
        syncCategory(CATEGORY_OFFERS, init.offers_version);
        if (pending == 0) {
            finish();
        }
    }

    private void syncCategory(int category, int remoteVersion) {
        // A category never synced reads 0, so any non-zero server version fetches it. The test is
        // inequality, so a lower server version also triggers a resync.
        int crtVersion = PrefUtils.getCategoryVersion(this, category);
        if (crtVersion != remoteVersion) {
            pending++;
            new CategorySync(category, crtVersion, remoteVersion).startSync();
        }
    }

    private void finish() {
        EventBus.getDefault().post(new SyncComplete());
        stopSelf();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A failed article request, or any other server error on the bus, ends the sync.
     */
    public void onEvent(Event event) {
        // Other events on the bus are ignored.
        if (event instanceof ServerError || event instanceof RequestFailed) {
            stopSelf();
        }
    }

    /**
     * Replaces one category's rows in the articles table, then stores the version synced to.
     */
    final class CategorySync extends ArticoleSync {

        private final int category;

        CategorySync(int category, int crtVersion, int remoteVersion) {
            super(getApplicationContext());
            TAG = CategorySync.class.getSimpleName();
            requestTag = this;
            this.category = category;
            this.crtVersion = crtVersion;
            this.remoteVersion = remoteVersion;
            // The token is read again here, so a category request carries whatever token is stored
            // at the time it starts.
            mParams = new ArticoleRequest(category, PrefUtils.getUserToken(mContext)).getParams();
        }

        @Override
        public void insert(ArticoleResponse response) {
            // Without a results array the category's rows and version are kept.
            if (response.results == null) {
                // The RequestFailed posted here reaches this service's onEvent, which stops the
                // whole sync. One category without results therefore ends it without SyncComplete.
                eventBus.post(new RequestFailed(response.getErrorCode()));
                return;
            }
            ContentResolver resolver = mContext.getContentResolver();
            // The delete and the bulk insert are separate provider calls, not one transaction. A
            // loader may reload between them and see the category empty.
            resolver.delete(ArticleEntry.CONTENT_URI, ArticleEntry.COLUMN_CATEGORY + " = ?",
                    new String[]{String.valueOf(category)});
            Articol[] articole = response.results;
            ContentValues[] values = new ContentValues[articole.length];
            for (int i = 0; i < articole.length; i++) {
                values[i] = new ContentValues();
                values[i].put(ArticleEntry._ID, articole[i].id);
                values[i].put(ArticleEntry.COLUMN_CATEGORY, category);
                values[i].put(ArticleEntry.COLUMN_TITLE, articole[i].title);
                values[i].put(ArticleEntry.COLUMN_IMAGE, articole[i].image);
                values[i].put(ArticleEntry.COLUMN_TEXT_HTML, articole[i].text_html);
                values[i].put(ArticleEntry.COLUMN_SEEN, articole[i].getSeen());
                values[i].put(ArticleEntry.COLUMN_STICKY, articole[i].getSticky());
            }
            resolver.bulkInsert(ArticleEntry.CONTENT_URI, values);
            // The version is stored only after the rows are in, so a sync stopped earlier leaves
            // the old version and the next start fetches the category again.
            PrefUtils.setCategoryVersion(mContext, category, remoteVersion);
            // The pre-decrement means the answer that brings pending to 0 is the one that posts
            // SyncComplete.
            if (--pending == 0) {
                finish();
            }
        }
    }
}
