/*
 * Draws Android over-scroll glow effects on the four edges of a Sleek canvas. Drag deltas feed
 * pulls, the end of a drag releases them, and a fling that hits an edge absorbs its velocity.
 * drawView then paints each glow that is still animating, using canvas transforms. Two per-axis
 * flags gate both the input methods and the drawing. isFinished reports whether any enabled glow
 * is still running.
 */
package com.soldador.support.sleekcanvas.scroller.androidnative;

import android.content.Context;
import android.graphics.Canvas;

import androidx.core.widget.EdgeEffectCompat;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.contract.ISleekDrawView;

public class EdgeEffectHelper implements ISleekDrawView {

    private static final String TAG = EdgeEffectHelper.class.getSimpleName();

    private EdgeEffectCompat mTopEdgeEffect;
    private EdgeEffectCompat mBottomEdgeEffect;
    private EdgeEffectCompat mRightEdgeEffect;
    private EdgeEffectCompat mLeftEdgeEffect;

    private boolean mShowHorizontalEffect = true;
    private boolean mShowVerticalEffect = true;

    public EdgeEffectHelper(Context context) {
        mTopEdgeEffect = new EdgeEffectCompat(context);
        mBottomEdgeEffect = new EdgeEffectCompat(context);
        mRightEdgeEffect = new EdgeEffectCompat(context);
        mLeftEdgeEffect = new EdgeEffectCompat(context);
    }

    ////////////////// PUBLIC METHODS

    public void setShowHorizontalEdges(boolean val) {
        mShowHorizontalEffect = val;
    }

    public void setShowVerticalEdges(boolean val) {
        mShowVerticalEffect = val;
    }

    public boolean isFinished() {
        // A disabled axis counts as finished, so turning an axis off mid-animation cannot keep
        // isFinished false.
        final boolean verticalFinished = !mShowVerticalEffect ||
                (mTopEdgeEffect.isFinished() && mBottomEdgeEffect.isFinished());
        final boolean horizontalFinished = !mShowHorizontalEffect ||
                (mRightEdgeEffect.isFinished() && mLeftEdgeEffect.isFinished());
        return verticalFinished && horizontalFinished;
    }

    /////////////////


    ///////////////// EDGE HANDLING

    public void onDragOverScroll(float dx, float dy) {
        if(mShowVerticalEffect) {
            if (dy < 0) {
                // Negative dy pulls the top glow; pixels are scaled by a fixed 400, so dy = -100
                // gives a pull of 0.25 rather than a fraction of the view size.
                mTopEdgeEffect.onPull(Math.abs(dy) / 400f);
            }
            else if (dy > 0){
                mBottomEdgeEffect.onPull(dy / 400f);
            }
        }
        if(mShowHorizontalEffect) {
            if (dx < 0) {
                mLeftEdgeEffect.onPull(Math.abs(dx) / 400f);
            }
            else if (dx > 0) {
                mRightEdgeEffect.onPull(dx / 400f);
            }
        }
    }

    public void onFinishedDragging() {
        if(mShowVerticalEffect) {
            // Both glows of an axis are released, since only the pulled one has anything to undo.
            mTopEdgeEffect.onRelease();
            mBottomEdgeEffect.onRelease();
        }
        if(mShowHorizontalEffect) {
            mLeftEdgeEffect.onRelease();
            mRightEdgeEffect.onRelease();
        }
    }

    // barriers is a bit mask: 1 = top, 2 = left, 4 = right, 8 = bottom
    public void onFlingReachedEdge(int barriers, float velocity) {
        if(mShowVerticalEffect) {
            // Top is checked before bottom, so if both bits are set only the top absorbs; left
            // likewise wins over right. The cast truncates, e.g. 1234.7 becomes 1234.
            if ((barriers & 1) > 0) {
                mTopEdgeEffect.onAbsorb((int) velocity);
            } else if ((barriers & 8) > 0) {
                mBottomEdgeEffect.onAbsorb((int) velocity);
            }
        }
        if(mShowHorizontalEffect) {
            if ((barriers & 2) > 0) {
                mLeftEdgeEffect.onAbsorb((int) velocity);
            } else if ((barriers & 4) > 0) {
                mRightEdgeEffect.onAbsorb((int) velocity);
            }
        }
    }
    ///////////////

    ///////////////// DRAWING

    private void drawEdgeEffects(final Canvas canvas, final SleekCanvasInfo info) {
        // Vertical edge effects
        if (mShowVerticalEffect) {
            if (!mTopEdgeEffect.isFinished()) {
                // Each edge saves and restores to its own count so its translate and rotate do not
                // leak into the next edge.
                final int savedCount = canvas.save();
                canvas.translate(info.scrollerMarginLeft, info.scrollerMarginTop);
                // Glow width skips the side margins, e.g. width 1000 with margins 20 and 30 gives
                // 950.
                mTopEdgeEffect.setSize(info.width - info.scrollerMarginLeft - info.scrollerMarginRight, info.height);
                mTopEdgeEffect.draw(canvas);
                canvas.restoreToCount(savedCount);
            }
            if (!mBottomEdgeEffect.isFinished()) {
                final int savedCount = canvas.save();
                canvas.translate(-info.width - info.scrollerMarginRight, info.height - info.scrollerMarginBottom);
                // Combined with the translate, local (x, y) lands at (width - marginRight - x,
                // height - marginBottom - y). So x = 0 sits at the right margin, x = 950 reaches
                // the left margin, and the glow grows upward from the bottom margin.
                canvas.rotate(180, info.width, 0);
                mBottomEdgeEffect.setSize(info.width - info.scrollerMarginLeft - info.scrollerMarginRight, info.height);
                mBottomEdgeEffect.draw(canvas);
                canvas.restoreToCount(savedCount);
            }
        }
        // Horizontal edge effects
        if (mShowHorizontalEffect) {
            if (!mLeftEdgeEffect.isFinished()) {
                final int savedCount = canvas.save();
                // Together these map local (x, y) to (y, height - x), so the edge runs up the left
                // side and the glow grows rightward.
                canvas.rotate(270, info.height, 0);
                canvas.translate(0, -info.height);
                // Sizes are swapped because the glow is drawn rotated: its length is the view
                // height and its depth the width.
                mLeftEdgeEffect.setSize(info.height, info.width);
                mLeftEdgeEffect.draw(canvas);
                canvas.restoreToCount(savedCount);
            }
            if (!mRightEdgeEffect.isFinished()) {
                final int savedCount = canvas.save();
                // Together these map local (x, y) to (width - y, x), so the edge runs down the
                // right side and the glow grows leftward.
                canvas.rotate(90);
                canvas.translate(0, -info.width);
                mRightEdgeEffect.setSize(info.height, info.width);
                mRightEdgeEffect.draw(canvas);
                canvas.restoreToCount(savedCount);
            }
        }

    }


    @Override
    public void drawView(Sleek sleek, Canvas canvas, SleekCanvasInfo info) {
        // Draws every enabled, still-animating glow on the given canvas, taking size and margins
        // from info.
        drawEdgeEffects(canvas, info);
    }
}
