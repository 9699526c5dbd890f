/*
 * Wraps one private SharedPreferences file with typed getters and setters. Enum keys are stored
 * under their names, and plain string keys share the same file.
 */
package com.lorrilix.bollywoodfilms.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences: the session, the stored profile, tokens, filters and counters, in one file.
 */
public class AppSharedPrefrence {

    private static final String PREF_NAME = "nexgtv_prefs";

    public enum PREF_KEY {
        OTP_SESSION_ID, USER_PROFILE_INFO, DEVICE_TOKEN, FB_TOKEN, TWITTER_TOKEN, MOBILE_NUMBER
    }

    private static SharedPreferences getPrefs(Context context) {
        // The application context is used, so the returned preferences hold no activity.
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, PREF_KEY key) {
        // Returns null when unset, unlike the string-key overload's "". ApiCall relies on this
        // null to leave out the authorization header.
        return getPrefs(context).getString(key.name(), null);
    }

    public static void putString(Context context, PREF_KEY key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        getPrefs(context).edit().putString(key.name(), value).apply();
    }

    public static String getString(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    /**
     * A counter that was never written counts as 1: the first launch.
     */
    public static int getCount(Context context, String key) {
        return getPrefs(context).getInt(key, 1);
    }

    public static void putCount(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static int getImageSize(Context context, String key) {
        // An image size that was never stored reads as 0.
        return getPrefs(context).getInt(key, 0);
    }

    public static void putImageSize(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static void clearAllPrefs(Context context) {
        // Removes every key, including the session id, so later requests go without authorization.
        getPrefs(context).edit().clear().apply();
    }
}
