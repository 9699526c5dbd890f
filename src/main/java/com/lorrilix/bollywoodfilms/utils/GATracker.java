package com.lorrilix.bollywoodfilms.utils;

import android.content.Context;
import android.util.Log;

/**
 * Screen views and events for analytics. The analytics service is not part of this build:
 * the hits are written to the log.
 */
public class GATracker {

    private static final String TAG = "GATracker";
    private static GATracker instance;

    /**
     * The context is not used. The first call makes the one shared instance, and later calls
     * return it.
     */
    public static GATracker getInstance(Context context) {
        if (instance == null)
            instance = new GATracker();
        return instance;
    }

    public void trackScreenView(String screenName) {
        Log.d(TAG, "screen: " + screenName);
    }

    public void trackScreenEvent(String category, String action) {
        Log.d(TAG, "event: " + category + " / " + action);
    }
}
