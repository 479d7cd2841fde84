/*
 * Builds one debug line from alternating label and value arguments and writes it with Android
 * Log.d, unless the static switch is off.
 */
package com.soldador.lib.happening;

import android.util.Log;

/**
 * Key/value logging of the happening library: arguments alternate label and value.
 */
public class HappeningLog {

    /**
     * Switch for log(); SoldadorApplication turns it off at start.
     */
    public static boolean LOG_ENABLED = true;

    /**
     * Logs "label: value | label: value ..." tagged with the simple name of the class.
     */
    public static void log(Class<?> pClass, Object... pKeyValues) {
        if (!LOG_ENABLED) {
            return;
        }
        final StringBuilder lBuilder = new StringBuilder();
        if (pKeyValues != null) {
            // Steps two at a time: ("id", 3, "name") gives "id: 3 | name", with an odd last label
            // written without a value.
            for (int i = 0; i < pKeyValues.length; i += 2) {
                if (i > 0) {
                    lBuilder.append(" | ");
                }
                lBuilder.append(pKeyValues[i]);
                if (i + 1 < pKeyValues.length) {
                    lBuilder.append(": ").append(pKeyValues[i + 1]);
                }
            }
        }
        // A null class falls back to the tag HappeningLog.
        Log.d(pClass == null ? "HappeningLog" : pClass.getSimpleName(), lBuilder.toString());
    }
}
