/*
 * Keeps a single "rated" flag in the default SharedPreferences and reads false until it is set.
 * Every instance reads the same store, so a new RatePrompt sees a value that another instance
 * wrote.
 */
package com.renririo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Whether the user has rated the app, kept in the app's SharedPreferences so that it outlives the
 * activity.
 */
public class RatePrompt {

    private static final String KEY_RATED = "rated";
    private final SharedPreferences preferences;

    public RatePrompt(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isRated() {
        return preferences.getBoolean(KEY_RATED, false);
    }

    public void setRated(boolean rated) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later isRated sees the new value.
        preferences.edit().putBoolean(KEY_RATED, rated).apply();
    }
}
