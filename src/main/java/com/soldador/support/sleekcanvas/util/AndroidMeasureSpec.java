/*
 * Builds View.MeasureSpec values from a pixel size in exact, at-most or unspecified mode through
 * makeMeasureSpec.
 */
package com.soldador.support.sleekcanvas.util;

import android.view.View;

public class AndroidMeasureSpec {
    public static int getExactMeasure(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    public static int getAtMostMeasure(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.AT_MOST);
    }

    /**
     * Unspecified mode carries no size limit, so zero is packed as the size.
     */
    public static int getUnspecifiedMeasure() {
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
}
