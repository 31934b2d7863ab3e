/*
 * Keeps the game's progress as key-value pairs in one private SharedPreferences file, looked up
 * again by name on every call, so any Context of the app reaches the same data. Each setter
 * commits with apply(), and each getter passes a fixed fallback, so a stored 0, false or "" reads
 * the same as a missing key; only isExists tells the two apart.
 */
package com.ixtelix.mariamgame.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The game's saved state, in one private preferences file. Unset keys read as "", 0 or false. */
public class SharedPrefUtils {

    private static final String FILE = "mariamgame";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean isExists(String key, Context context) {
        return prefs(context).contains(key);
    }

    /**
     * apply() updates the in-memory values at once, so a read right after this call sees the new
     * value, while the disk write happens later in the background.
     */
    public static void setInt(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(String key, Context context) {
        return prefs(context).getInt(key, 0);
    }

    public static void setBool(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBool(String key, Context context) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setString(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(String key, Context context) {
        return prefs(context).getString(key, "");
    }
}
