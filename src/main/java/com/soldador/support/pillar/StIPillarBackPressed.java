/*
 * Picks which of several back-press listeners handles a back press and reports the outcome as one
 * of three codes: FALSE when no listener is present, TRUE when the chosen listener consumed the
 * press, and TRUE_SUPER when it asked for the default behaviour to follow. Priorities come from
 * one shared counter, so a priority handed out later outranks an earlier one.
 */
package com.soldador.support.pillar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helpers for IPillarBackPressed listeners, for PillarDialog and other views that are BackStack-compatible.
 */
public class StIPillarBackPressed {
    // STATIC FINAL FIELDS
    public static final int BACK_PRESSED_FALSE = 0;
    public static final int BACK_PRESSED_TRUE = 1;
    public static final int BACK_PRESSED_TRUE_SUPER = 2;
    
    // PRIVATE STATIC FIELDS
    private static AtomicInteger backPrioAtomInt = new AtomicInteger(0);
    private static Comparator<IPillarBackPressed> prioCompare = (first, second) -> Integer.valueOf(first.backPriority()).compareTo(Integer.valueOf(second.backPriority()));
    
    // STATIC METHODS
    public static int getNextBackPriority() {
        // Thread-safe increment from 0, so the first priority handed out is 1, the second 2, and
        // so on.
        return backPrioAtomInt.incrementAndGet();
    }
    
    /**
     * Calls onBackPressed() on the IPillarBackPressed in the list with the highest back priority.
     */
    public static int backPressedTopListener(ArrayList<Object> result) {
        if ((result == null) || (result.isEmpty())) {
            return BACK_PRESSED_FALSE;
        } else {
            ArrayList<IPillarBackPressed> ibList = new ArrayList<>(result.size());
            IPillarBackPressed ib;
            for (Object o : result) {
                // Entries that are null or of any other type are skipped, which can leave the list
                // empty.
                if (!(o instanceof IPillarBackPressed)) {
                    continue;
                }
                ibList.add((IPillarBackPressed) o);
            }
            if (ibList.size() == 0) {
                return BACK_PRESSED_FALSE;
            }
            ib = Collections.max(ibList, prioCompare);
            // A true result means the listener did not consume the press and the default behaviour
            // should still run.
            if (ib.onBackPressed()) {
                return BACK_PRESSED_TRUE_SUPER;
            } else {
                return BACK_PRESSED_TRUE;
            }
        }
    }
}
