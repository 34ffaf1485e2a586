/*
 * Gates android.util.Log calls on one process-wide level: a message is written only when the level
 * is at or below that message's priority, so a lower level means more output.
 */
package com.peldavan.cfca.sdk.hke.util.log;

import android.util.Log;

/**
 * Writes through android.util.Log at or above the level set with setLevel. A tag is a String or a
 * Class, whose simple name is used.
 */
public final class Logger {

    /**
     * Starts at Log.ERROR, so info and debug output are off until setLevel lowers the level;
     * volatile lets a change made on one thread be seen on all others.
     */
    private static volatile int level = Log.ERROR;

    private Logger() {
    }

    /**
     * Takes android.util.Log's levels, such as Log.DEBUG or Log.ERROR.
     */
    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    /**
     * True only when debug logging is on.
     */
    public static boolean isEnabled() {
        // Log.DEBUG is 3 and Log.ERROR is 6, so the default level of 6 keeps debug off, while a
        // level of 2 (VERBOSE) or 3 turns it on.
        return level <= Log.DEBUG;
    }

    public static void info(Object tag, String message) {
        if (level <= Log.INFO) {
            Log.i(tagOf(tag), message);
        }
    }

    public static void error(Object tag, String message) {
        if (level <= Log.ERROR) {
            Log.e(tagOf(tag), message);
        }
    }

    /**
     * Logs String.format(format, args) at debug level.
     */
    public static void log(Object tag, String format, Object... args) {
        if (isEnabled()) {
            // The format is applied only inside the check, so nothing is formatted while debug is
            // off.
            Log.d(tagOf(tag), String.format(format, args));
        }
    }

    public static void log(Object tag, Throwable throwable, String format, Object... args) {
        if (isEnabled()) {
            Log.d(tagOf(tag), String.format(format, args), throwable);
        }
    }

    private static String tagOf(Object tag) {
        // Any tag other than a Class, null included, becomes its String.valueOf text.
        return tag instanceof Class ? ((Class<?>) tag).getSimpleName() : String.valueOf(tag);
    }
}
