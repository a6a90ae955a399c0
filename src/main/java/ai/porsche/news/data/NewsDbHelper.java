/*
 * Creates the feedback and articles tables of news.db from DbContract's names. When the version
 * number rises, it drops both tables and builds them again empty.
 */
package ai.porsche.news.data;

import ai.porsche.news.data.DbContract.ArticleEntry;
import ai.porsche.news.data.DbContract.FeedbackEntry;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NewsDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "news.db";
    /**
     * Raising this runs onUpgrade on existing installs and empties both tables. The category
     * versions kept by PrefUtils are not reset, so SyncService refetches a category only once its
     * server version changes.
     */
    private static final int DATABASE_VERSION = 1;

    public NewsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // `_id INTEGER PRIMARY KEY` aliases the rowid. Every other feedback column may be null.
        db.execSQL("CREATE TABLE " + FeedbackEntry.TABLE_NAME + " ("
                + FeedbackEntry._ID + " INTEGER PRIMARY KEY, "
                + FeedbackEntry.COLUMN_TEXT + " TEXT, "
                + FeedbackEntry.COLUMN_IMAGE + " TEXT, "
                + FeedbackEntry.COLUMN_SENT_DATE + " TEXT, "
                + FeedbackEntry.COLUMN_REPLY_ID + " INTEGER, "
                + FeedbackEntry.COLUMN_REPLY_TITLE + " TEXT, "
                + FeedbackEntry.COLUMN_REPLY_TEXT + " TEXT, "
                + FeedbackEntry.COLUMN_REPLY_IMAGE + " TEXT, "
                + FeedbackEntry.COLUMN_REPLY_DATE + " TEXT)");
        // Article _ids are the server ids that SyncService puts in. A repeated id fails that row's
        // insert, and bulkInsert then leaves it out of its count. seen and sticky default to 0
        // when not given.
        db.execSQL("CREATE TABLE " + ArticleEntry.TABLE_NAME + " ("
                + ArticleEntry._ID + " INTEGER PRIMARY KEY, "
                + ArticleEntry.COLUMN_CATEGORY + " INTEGER NOT NULL, "
                + ArticleEntry.COLUMN_TITLE + " TEXT, "
                + ArticleEntry.COLUMN_IMAGE + " TEXT, "
                + ArticleEntry.COLUMN_TEXT_HTML + " TEXT, "
                + ArticleEntry.COLUMN_SEEN + " INTEGER NOT NULL DEFAULT 0, "
                + ArticleEntry.COLUMN_STICKY + " INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + FeedbackEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ArticleEntry.TABLE_NAME);
        // Reusing onCreate keeps the schema defined in one place.
        onCreate(db);
    }
}
