/*
 * Writes the ads SDK's messages to Android's log under one tag, and each level is gated by its own
 * static switch. Debug is off by default and the other levels are on.
 */
package log;

import android.util.Log;

/**
 * The ads SDK's log: each level writes to Android's log while it is enabled.
 */
public final class Logger {
    private static final String TAG = "UnityAds";

    public static boolean errorEnabled = true;
    public static boolean warningEnabled = true;
    public static boolean infoEnabled = true;
    public static boolean debugEnabled = false;

    public static void debug(String message) {
        log(LogLevel.DEBUG, message);
    }

    public static void info(String message) {
        log(LogLevel.INFO, message);
    }

    public static void error(String message) {
        log(LogLevel.ERROR, message);
    }

    /**
     * exception is gated by errorEnabled and always logs at error level, with the throwable's
     * stack trace.
     */
    public static void exception(String message, Throwable throwable) {
        if (errorEnabled) {
            Log.e(TAG, message, throwable);
        }
    }

    public static void log(LogLevel level, String message) {
        switch (level) {
            case ERROR:
                if (errorEnabled) Log.e(TAG, message);
                break;
            case WARNING:
                if (warningEnabled) Log.w(TAG, message);
                break;
            case INFO:
                if (infoEnabled) Log.i(TAG, message);
                break;
            // DEBUG reaches the default branch, so it is written only while debugEnabled is set.
            default:
                if (debugEnabled) Log.d(TAG, message);
        }
    }
}
