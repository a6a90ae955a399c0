/*
 * Stand-in for the analytics service, which can't be had here: events go to the Android log.
 */
package ngl.utils;

import android.util.Log;

public final class AnalyticsManager {

    private static final String TAG = "Analytics";

    public static void sendEvent(String category, String action, String label) {
        Log.i(TAG, category + " / " + action + " / " + label);
    }
}
