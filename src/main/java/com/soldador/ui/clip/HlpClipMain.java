package com.soldador.ui.clip;

import android.content.Context;

import com.soldador.support.compat.CompatScreen;
import com.soldador.ui.main.StMainStyle;

/**
 * Span count helpers for clip lists.
 */
public class HlpClipMain {

    /**
     * Gets clipboard span count for the grid.
     *
     * @param context the context
     * @param screenX the screen x
     * @return the clipboard span count
     */
    public static int clipboardSpanCount(Context context, int screenX) {
        // The column is 300dp plus half of a 20dp gap. A screen smaller than one column still gets
        // the minimum span count.
        int columnWidth = StMainStyle.DIP_300 + StMainStyle.DIP_20 / 2;
        int spanCount = screenX / columnWidth;
        if (CompatScreen.isDeviceTablet(context)) {
            // Tablets always get at least 2 columns, and other devices at least 1.
            spanCount = spanCount > 2 ? spanCount : 2;
        } else {
            spanCount = spanCount > 1 ? spanCount : 1;
        }
        return spanCount;
    }

    /**
     * Counting the spans for the clip's list.
     *
     * @param for_screenX The width of the device's screen
     * @return the int
     */
    public static int clipSpanCount(int for_screenX) {
        // The column is 300dp plus half of a 10dp gap. The width is floor-divided, then raised to
        // at least 2 columns on every device.
        int columnWidth = StMainStyle.DIP_300 + StMainStyle.DIP_10 / 2;
        int spanCount = for_screenX / columnWidth;
        spanCount = spanCount > 2 ? spanCount : 2;
        return spanCount;
    }
}
