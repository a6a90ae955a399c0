package ai.porsche.news.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's token and each article category's synced version, in the default preferences.
 */
public final class PrefUtils {

    private static final String USER_TOKEN = "user_token";
    private static final String CATEGORY_VERSION = "category_version_";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getUserToken(Context context) {
        return prefs(context).getString(USER_TOKEN, null);
    }

    /**
     * A null token removes the stored one.
     */
    public static void setUserToken(Context context, String token) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (token == null) {
            editor.remove(USER_TOKEN);
        } else {
            editor.putString(USER_TOKEN, token);
        }
        editor.commit();
    }

    /**
     * 0 until the category was first synced.
     */
    public static int getCategoryVersion(Context context, int category) {
        return prefs(context).getInt(CATEGORY_VERSION + category, 0);
    }

    public static void setCategoryVersion(Context context, int category, int version) {
        prefs(context).edit().putInt(CATEGORY_VERSION + category, version).commit();
    }
}
