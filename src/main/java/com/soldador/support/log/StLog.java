/*
 * Wraps android.util.Log with a global mute switch and a test-mode flag that other code reads.
 * Debug messages go through log or logBasic and are dropped when LOG_ENABLED is false. Exceptions
 * always reach Log.e under the fixed tag.
 */
package com.soldador.support.log;

import android.util.Log;

/**
 * App-wide logging switches and helpers on top of android.util.Log.
 */
public class StLog {

    /**
     * Switch for log() and logBasic(); SoldadorApplication turns it off at start.
     */
    public static boolean LOG_ENABLED = true;

    /**
     * Set when the app runs under automated tests; tutorials and rating prompts skip themselves.
     */
    public static boolean TEST_MODE = false;

    private static final String TAG = "StLog";

    // ==========================================================================
    // LOG
    // ==========================================================================

    /**
     * Logs the arguments joined by spaces, tagged with the simple name of the class.
     */
    public static void log(Class<?> pClass, Object... pArgs) {
        if (!LOG_ENABLED) {
            return;
        }
        // A null class falls back to the StLog tag. For example, log(Foo.class, "code", 404) logs
        // "code 404" under the tag Foo.
        Log.d(pClass == null ? TAG : pClass.getSimpleName(), join(pArgs));
    }

    public static void logBasic(String pTag, String pMessage) {
        if (!LOG_ENABLED) {
            return;
        }
        // String.valueOf turns a null message into the text "null" instead of passing null to
        // Log.d.
        Log.d(pTag, String.valueOf(pMessage));
    }

    /**
     * Logs a throwable with its stack trace; not muted by LOG_ENABLED.
     */
    public static void logException(Throwable pThrowable) {
        Log.e(TAG, pThrowable == null ? "null" : String.valueOf(pThrowable.getMessage()), pThrowable);
    }

    // ==========================================================================
    // HELPERS
    // ==========================================================================

    static String join(Object... pArgs) {
        // A call such as log(c, (Object[]) null) arrives here as a null array. A single null
        // element instead prints as "null" through StringBuilder.
        if (pArgs == null) {
            return "null";
        }
        final StringBuilder lBuilder = new StringBuilder();
        for (int i = 0; i < pArgs.length; i++) {
            if (i > 0) {
                lBuilder.append(' ');
            }
            lBuilder.append(pArgs[i]);
        }
        return lBuilder.toString();
    }
}
