/*
 * Static wrappers over android.util.Log, one per level from verbose (trace) to error (exception);
 * each prefixes the tag and passes the message through String.valueOf, so a null message is logged
 * as "null".
 */
package com.pridatra.internal;

/**
 * The SDK's logger: writes to the Android log under a "Pridatra." prefixed tag.
 */
public final class Log {
    private static final String TAG_PREFIX = "Pridatra.";

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private Log() {
    }

    public static void trace(String tag, String message) {
        android.util.Log.v(TAG_PREFIX + tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        android.util.Log.d(TAG_PREFIX + tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        android.util.Log.i(TAG_PREFIX + tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        android.util.Log.w(TAG_PREFIX + tag, String.valueOf(message));
    }

    public static void exception(String tag, String message) {
        android.util.Log.e(TAG_PREFIX + tag, String.valueOf(message));
    }
}
