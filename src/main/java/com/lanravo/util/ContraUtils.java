package com.lanravo.util;

import android.util.Log;

/**
 * Logging helper for the SDK. Every message goes to {@link android.util.Log} at the level
 * named by a one-letter string: "d" (debug), "i" (info), "w" (warning) or "e" (error).
 * Any other level is logged as debug.
 */
public final class ContraUtils {

    private ContraUtils() {
    }

    /**
     * Logs a message.
     *
     * @param tag     the log tag
     * @param level   "d", "i", "w" or "e"
     * @param message the message
     */
    public static void log(String tag, String level, String message) {
        log(tag, level, null, message);
    }

    /**
     * Logs a message together with a throwable and its stack trace.
     *
     * @param tag     the log tag
     * @param level   "d", "i", "w" or "e"
     * @param t       the throwable to log, may be null
     * @param message the message
     */
    public static void log(String tag, String level, Throwable t, String message) {
        String text = String.valueOf(message);
        switch (level == null ? "d" : level) {
            case "i":
                Log.i(tag, text, t);
                break;
            case "w":
                Log.w(tag, text, t);
                break;
            case "e":
                Log.e(tag, text, t);
                break;
            default:
                Log.d(tag, text, t);
                break;
        }
    }
}
