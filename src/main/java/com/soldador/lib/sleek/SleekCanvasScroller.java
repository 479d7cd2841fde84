/*
 * Contract between a SleekCanvas and whatever moves its scrolled content. The canvas hands itself
 * over, forwards touches and size changes, and reads back the position, paddings, margins and
 * optional scale. The scale methods have defaults for scrollers that never scale, so only a
 * scaling scroller needs to override them.
 */
package com.soldador.lib.sleek;

import android.view.MotionEvent;

/**
 * Moves (and scales) the scrolled sleeks of a {@link SleekCanvas}. The position is the translation
 * of the content, so scrolling down makes getPosTop negative.
 */
public interface SleekCanvasScroller {

    void setSleekCanvas(SleekCanvas sleekCanvas);

    /** @return true while the scroller owns the gesture (dragging); a touched sleek then gets a cancel. */
    boolean onSleekTouchEvent(MotionEvent event, SleekCanvasInfo info);

    void onSleekCanvasSizeChanged(SleekCanvasInfo info);

    int getPaddingLeft();

    void setPaddingLeft(int left);

    int getPaddingRight();

    void setPaddingRight(int right);

    int getPaddingTop();

    void setPaddingTop(int top);

    int getPaddingBottom();

    void setPaddingBottom(int bottom);

    int getMarginLeft();

    void setMarginLeft(int left);

    int getMarginRight();

    void setMarginRight(int right);

    int getMarginTop();

    void setMarginTop(int top);

    int getMarginBottom();

    void setMarginBottom(int bottom);

    /** Right edge of the scrolled content (content coordinates). */
    void setRightScrollEdge(float rightScrollEdge);

    /**
     * Bottom counterpart of setRightScrollEdge, also in content coordinates.
     */
    void setBottomScrollEdge(float bottomScrollEdge);

    /** Whether the canvas loads and unloads loadable sleeks by itself as the view moves. */
    boolean isAutoLoading();

    /** A scroller that doesn't scale keeps these answers: not scaled, scale 1, pivot 0,0. */
    default boolean isScaled() {
        return false;
    }

    /**
     * The scales are multipliers, so 1 leaves content at its own size.
     */
    default float getScaleX() {
        return 1f;
    }

    default float getScaleY() {
        return 1f;
    }

    default float getScalePivotX() {
        return 0f;
    }

    default float getScalePivotY() {
        return 0f;
    }

    float getPosLeft();

    float getPosTop();
}
