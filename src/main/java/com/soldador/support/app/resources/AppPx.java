/*
 * Converts dp to pixels by multiplying by the display density and rounding, so 10 at density 2.75
 * gives 28.
 */
package com.soldador.support.app.resources;

import android.util.DisplayMetrics;

import com.soldador.support.app.AppContext;

public class AppPx {
    
    public static int fromDip(final int pDip) {
        final DisplayMetrics metrics = AppContext.get().getResources().getDisplayMetrics();
        return Math.round(pDip * metrics.density);
    }
    
}
