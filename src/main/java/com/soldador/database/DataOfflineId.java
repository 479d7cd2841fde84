/*
 * Hands out negative ids for records created offline, counting down from -1000. It persists the
 * last id handed out so numbering continues across restarts.
 */
package com.soldador.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldador.support.app.AppContext;

import java.util.concurrent.atomic.AtomicInteger;

public class DataOfflineId {

    private static final String PREF_NAME = "realm_offline_id";
    private static final String PREF_ID_COUNTER = "id_counter";
    /**
     * The first id handed out is -1001; isOfflineId treats anything below -1000 as offline.
     */
    private static final int INITIAL_VALUE = -1000;
    private static final Object lockObject = new Object();
    private static AtomicInteger mOfflineIdCounter;

    public static int getNextUniqueId() {
        // The lock covers the lazy init together with the decrement and the store, so two callers
        // can never initialize twice or persist out of order.
        synchronized (lockObject) {
            // Ensure we have an initialized incrementer
            if (mOfflineIdCounter == null) {
                init();
            }

            int nextUniqueId = mOfflineIdCounter.decrementAndGet();

            // Start over from the initial value if the counter has wrapped around
            if (nextUniqueId > 0) {
                mOfflineIdCounter.set(INITIAL_VALUE);
                nextUniqueId = mOfflineIdCounter.decrementAndGet();
            }

            storeValue(nextUniqueId);
            return nextUniqueId;
        }
    }

    private static void init() {
        if (AppContext.get() == null) {
            throw new IllegalStateException("AppContext not initialized");
        }
        final SharedPreferences prefs = AppContext.get().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Resume from the last stored value, or INITIAL_VALUE if none was stored
        final int initialValue = prefs.getInt(PREF_ID_COUNTER, INITIAL_VALUE);
        mOfflineIdCounter = new AtomicInteger(initialValue);
    }

    private static void storeValue(int nextId) {
        final SharedPreferences prefs = AppContext.get().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_ID_COUNTER, nextId);
        // apply writes in the background without blocking the caller.
        editor.apply();
    }

    public static boolean isOfflineId(int id) {
        return id < INITIAL_VALUE;
    }

}
