package com.bradero.ghsdk;

import android.util.Log;

/**
 * Writes the ad and consent layer's messages to Android's log.
 */
public class Logger {
    /**
     * Both methods pass the caller's tag unchanged, so logcat filters on it.
     */
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
