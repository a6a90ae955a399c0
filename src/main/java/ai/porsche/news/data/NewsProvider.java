/*
 * Matches three URI shapes to the two tables and runs query, insert, bulk insert, update and
 * delete on one NewsDbHelper. Each query cursor is registered on the URI it was asked for, and
 * writes send their notifications on the URI they were given.
 */
package ai.porsche.news.data;

import ai.porsche.news.data.DbContract.ArticleEntry;
import ai.porsche.news.data.DbContract.FeedbackEntry;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The feedback and articles tables; a call that changes rows notifies the URI it was made on, so
 * loaders reload. One that changes none notifies nothing, so an empty list that starts a sync is
 * not reloaded, and synced again, by a sync that finds nothing.
 */
public class NewsProvider extends ContentProvider {

    /**
     * Codes returned by MATCHER: feedback, one feedback row by numeric id, and articles. An
     * articles/<id> URI matches none of them.
     */
    private static final int FEEDBACK = 100;
    private static final int FEEDBACK_ID = 101;
    private static final int ARTICLES = 200;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(DbContract.CONTENT_AUTHORITY, FeedbackEntry.TABLE_NAME, FEEDBACK);
        MATCHER.addURI(DbContract.CONTENT_AUTHORITY, FeedbackEntry.TABLE_NAME + "/#", FEEDBACK_ID);
        MATCHER.addURI(DbContract.CONTENT_AUTHORITY, ArticleEntry.TABLE_NAME, ARTICLES);
    }

    private NewsDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new NewsDbHelper(getContext());
        return true;
    }

    /**
     * Both feedback shapes map to the same table. An unmatched URI throws before any database
     * access, so every public method rejects it.
     */
    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case FEEDBACK:
            case FEEDBACK_ID:
                return FeedbackEntry.TABLE_NAME;
            case ARTICLES:
                return ArticleEntry.TABLE_NAME;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        // For a per-id URI the caller's selection and arguments are replaced, not combined. For
        // example, feedback/7 becomes `_id = ?` with "7".
        if (MATCHER.match(uri) == FEEDBACK_ID) {
            selection = FeedbackEntry._ID + " = ?";
            selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
        }
        Cursor cursor = dbHelper.getReadableDatabase().query(table, projection, selection, selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // feedback/7 gives the item type "vnd.android.cursor.item/" plus the authority and
        // ".feedback". The other URIs get the dir type, and unknown ones throw from table().
        String type = MATCHER.match(uri) == FEEDBACK_ID ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/";
        return type + DbContract.CONTENT_AUTHORITY + "." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow throws on a failed insert, so nothing is notified. The returned URI
        // appends the new id to the given one; an insert on feedback yields feedback/<id>.
        long id = dbHelper.getWritableDatabase().insertOrThrow(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = table(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int inserted = 0;
        // All rows commit together. A row rejected by the database returns -1 and is skipped while
        // the rest still commit. An exception ends the transaction without success, so nothing is
        // kept and nothing is notified.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insert(table, null, value) != -1) {
                    inserted++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyIfChanged(uri, inserted);
        return inserted;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = dbHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        notifyIfChanged(uri, deleted);
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updated = dbHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        notifyIfChanged(uri, updated);
        return updated;
    }

    private void notifyIfChanged(Uri uri, int rows) {
        // A write that changed no rows stays silent.
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}
