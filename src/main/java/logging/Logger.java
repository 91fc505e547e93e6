/*
 * Saves callers a tag by logging under TAG, except for the two-argument debug and error, which
 * take the caller's tag. Each method has a fixed level: verbose logs at verbose; debug and d at
 * debug; info, i and log at info; w at warn; and error at error.
 */
package logging;

import android.util.Log;

/**
 * The app's log: each call writes to android.util.Log at its level, under the given tag or the
 * app's own.
 */
public final class Logger {
    public static final String TAG = "DailyEng";

    private Logger() {
    }

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
