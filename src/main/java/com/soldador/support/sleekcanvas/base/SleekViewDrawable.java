/*
 * Draws a Drawable stretched over the sleek's current position and size.
 */
package com.soldador.support.sleekcanvas.base;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.base.SleekBase;

/**
 * Draws an Android Drawable in the sleek's rect.
 */
public class SleekViewDrawable extends SleekBase {

    private final Drawable mDrawable;

    public SleekViewDrawable(Drawable drawable, boolean fixedPosition, boolean touchable, boolean loadable, int priority) {
        super(fixedPosition, touchable, loadable, priority);
        mDrawable = drawable;
    }

    @Override
    public void drawView(Sleek caller, Canvas canvas, SleekCanvasInfo info) {
        // Bounds are set again on every frame because the sleek can move or resize between frames;
        // the float rect is rounded to whole pixels.
        mDrawable.setBounds(Math.round(sleekX), Math.round(sleekY), Math.round(sleekX + sleekW), Math.round(sleekY + sleekH));
        mDrawable.draw(canvas);
    }
}
