/*
 * Fixes the provider authority, the names of both tables and their columns, and the content URIs
 * built from them. NewsDbHelper creates the tables from these names, and NewsProvider matches
 * incoming URIs against the same paths.
 */
package ai.porsche.news.data;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Tables and URIs of the app's content provider.
 */
public final class DbContract {

    public static final String CONTENT_AUTHORITY = "ai.porsche.news";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final class FeedbackEntry implements BaseColumns {
        public static final String TABLE_NAME = "feedback";
        /**
         * The table name is the URI's only path segment. NewsProvider also registers this path
         * plus "/#" for a single row.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();

        public static final String COLUMN_TEXT = "text";
        public static final String COLUMN_IMAGE = "image";
        public static final String COLUMN_SENT_DATE = "sent_date";
        public static final String COLUMN_REPLY_ID = "reply_id";
        public static final String COLUMN_REPLY_TITLE = "reply_title";
        public static final String COLUMN_REPLY_TEXT = "reply_text";
        /**
         * The column exists in the table, but ContentResolverHelper's SELECTED_COLUMNS does not
         * read it.
         */
        public static final String COLUMN_REPLY_IMAGE = "reply_image";
        public static final String COLUMN_REPLY_DATE = "reply_date";

        /**
         * The one feedback row with this _id.
         */
        public static Uri buildUri(long id) {
            // buildUri(7) gives CONTENT_URI plus "/7", which NewsProvider turns into the selection
            // `_id = ?` with argument "7".
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    /**
     * There is no per-id article URI, so article rows are reached by selection, for example on
     * category.
     */
    public static final class ArticleEntry implements BaseColumns {
        public static final String TABLE_NAME = "articles";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();

        /**
         * Holds SyncService's CATEGORY_* numbers 1 to 3.
         */
        public static final String COLUMN_CATEGORY = "category";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_IMAGE = "image";
        public static final String COLUMN_TEXT_HTML = "text_html";
        public static final String COLUMN_SEEN = "seen";
        public static final String COLUMN_STICKY = "sticky";
    }
}
