/*
 * Passes the tag and message straight to Log.d at debug level.
 */
package com.renririo.utils;

import android.util.Log;

/**
 * Writes debug messages to the Android log.
 */
public class DebugLog {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
