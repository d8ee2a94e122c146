/*
 * Every read and write opens the same private preferences file through prefs. Writes use apply,
 * which updates the in-memory values at once and saves to disk in the background. Favourites are
 * stored as a Gson JSON string and parsed back on read.
 */
package com.mitabex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitabex.data.FavList;

import java.util.ArrayList;

/**
 * Session values kept in one SharedPreferences file. A missing String key reads as "".
 */
public class SessionSave {

    /**
     * Name of the file on the device; changing it leaves earlier values unread.
     */
    public static final String PREF_NAME = "mitabex_session";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void saveSession(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveSession(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void saveSession(String key, long value, Context context) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static String getSession(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    public static boolean getSession(String key, Context context, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    /**
     * Removes every key stored in this file.
     */
    public static void clearAllSession(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static void saveFavArrayList(String key, ArrayList<FavList> list, Context context) {
        prefs(context).edit().putString(key, new Gson().toJson(list)).apply();
    }

    // Empty list when nothing was saved under the key
    public static ArrayList<FavList> getFavArrayList(String key, Context context) {
        String json = prefs(context).getString(key, "");
        ArrayList<FavList> list = null;
        if (!json.equals(""))
            list = new Gson().fromJson(json, new TypeToken<ArrayList<FavList>>() {
            }.getType());
        // A stored JSON null also parses to null and so yields the empty list.
        return list != null ? list : new ArrayList<FavList>();
    }
}
