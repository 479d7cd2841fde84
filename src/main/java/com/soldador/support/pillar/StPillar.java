package com.soldador.support.pillar;

import java.util.concurrent.atomic.AtomicInteger;

public class StPillar {
    // PRIVATE STATIC FIELDS
    private static final AtomicInteger sViewIdAtomInt = new AtomicInteger(1); // Start at 1
    
    // PUBLIC STATIC METHODS
    /**
     * Generates a view ID in the range 1 to 0x00FFFFFF.
     */
    public static int generateAndroidViewId() {
        // Compare-and-set loop: on contention another thread moved the counter, so read and try
        // again.
        for (; ; ) {
            final int result = sViewIdAtomInt.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            // E.g. after 0xFFFFFF the next stored value is 1, so 0, which is not a valid view ID,
            // is never returned.
            if (newValue > 0xFFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sViewIdAtomInt.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
