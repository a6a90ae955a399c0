package ai.porsche.news.data;

import ai.porsche.news.data.DbContract.FeedbackEntry;

/**
 * The columns that the screens read, in the order they read them by index.
 */
public final class ContentResolverHelper {

    public static final class FEEDBACK {
        public static final String[] SELECTED_COLUMNS = {
                FeedbackEntry._ID,                // 0
                FeedbackEntry.COLUMN_TEXT,        // 1
                FeedbackEntry.COLUMN_IMAGE,       // 2
                FeedbackEntry.COLUMN_SENT_DATE,   // 3
                FeedbackEntry.COLUMN_REPLY_ID,    // 4
                FeedbackEntry.COLUMN_REPLY_TEXT,  // 5
                FeedbackEntry.COLUMN_REPLY_TITLE, // 6
                FeedbackEntry.COLUMN_REPLY_DATE   // 7
        };
    }
}
