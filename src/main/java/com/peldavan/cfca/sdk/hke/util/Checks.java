/*
 * Static guards that turn a false condition into IllegalArgumentException or IllegalStateException
 * carrying the caller's message, plus a helper that swaps any Context for its application context.
 */
package com.peldavan.cfca.sdk.hke.util;

import android.content.Context;

/**
 * Precondition helpers. Each check throws with the given message when its condition is false.
 */
public final class Checks {

    private Checks() {
    }

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Returns the application context, so that long-lived holders never keep an Activity.
     */
    public static Context resolveContext(Context context) {
        // A null context fails here with IllegalArgumentException and the message, rather than
        // with a NullPointerException on the next line.
        checkArgument(context != null, "Context must not be null");
        return context.getApplicationContext();
    }
}
