/*
 * Root layout of InputEditorDialog that passes each new size to an optional listener as a Point.
 * The same Point object is reused on every change, so a listener that keeps it sees later sizes.
 */
package com.soldador.ui.kids.search;

import android.content.Context;
import android.graphics.Point;
import android.widget.RelativeLayout;

import com.soldador.lib.happening.RunObject;

public class InputEditorDialogRelLay extends RelativeLayout {
    private Point size = new Point();
    private RunObject mResizeListener;

    public InputEditorDialogRelLay(Context context, RunObject resizeListener) {
        super(context);
        mResizeListener = resizeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mResizeListener != null) {
            size.set(w, h);
            mResizeListener.r(size);
        }
    }
}
