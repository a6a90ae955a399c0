/*
 * Static helpers: connectivity check, file deletion, starting activities with or without
 * transition options, screen width, and image URLs.
 */
package ai.porsche.news.util;

import ai.porsche.news.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;

import java.io.File;

public final class Utils {

    public static boolean networkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null, which yields false.
        return info != null && info.isConnected();
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    public static void openIntent(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void openIntent(Activity activity, Intent intent, ActivityOptionsCompat options) {
        // options must not be null. Its bundle carries the shared element transition into the
        // started activity.
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    /**
     * The screen width in pixels.
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * A path the backend returns for an image, made into its full URL.
     */
    public static String createRemotImagePath(Context context, String path) {
        // This is plain concatenation with no separator added. A base of "…/img/" and a path of
        // "a.jpg" give "…/img/a.jpg".
        return context.getString(R.string.IMAGES_URL) + path;
    }
}
