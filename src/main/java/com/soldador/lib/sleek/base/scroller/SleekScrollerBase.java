/*
 * Implements SleekCanvasScroller without ever moving: the position stays 0,0, the scale interface
 * methods are left to other code, and touches are never consumed. It stores the canvas reference,
 * the canvas size from size callbacks, the auto-loading flag from the constructor, and the
 * paddings, margins and scroll edges set through the interface. Subclasses such as SleekScrollerXY
 * read these protected fields to change and bound the position.
 */
package com.soldador.lib.sleek.base.scroller;

import android.view.MotionEvent;

import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.SleekCanvasScroller;

/**
 * A scroller that does not scroll: position 0,0, scale 1. It keeps paddings, margins, scroll edges
 * and the canvas size for subclasses that move.
 */
public class SleekScrollerBase implements SleekCanvasScroller {

    /**
     * Null until setSleekCanvas is called; subclasses check for null before using it.
     */
    protected SleekCanvas mSleekCanvas;
    protected final boolean mAutoLoading;

    /**
     * Content offsets on screen; SleekNativeView maps x to posLeft + x * scaleX, so they are 0 or
     * negative once a subclass scrolls.
     */
    protected float mPosLeft = 0f;
    protected float mPosTop = 0f;
    /**
     * Updated only by onSleekCanvasSizeChanged and 0 before its first call.
     */
    protected int mCanvasWidth;
    protected int mCanvasHeight;
    /**
     * Extent of the content; SleekScrollerXY adds the end padding to it when it bounds scrolling.
     */
    protected float mRightScrollEdge;
    protected float mBottomScrollEdge;

    /**
     * SleekScrollerXY uses only the right and bottom paddings; the left and top ones are just
     * stored and returned here.
     */
    protected int mPaddingLeft;
    protected int mPaddingRight;
    protected int mPaddingTop;
    protected int mPaddingBottom;
    /**
     * SleekScrollerXY subtracts the margins from the canvas size to get the visible span.
     */
    protected int mMarginLeft;
    protected int mMarginRight;
    protected int mMarginTop;
    protected int mMarginBottom;

    /**
     * @param autoLoading whether the canvas loads and unloads its loadable sleeks by itself
     *                    (see {@link #isAutoLoading()})
     */
    public SleekScrollerBase(boolean autoLoading) {
        mAutoLoading = autoLoading;
    }

    @Override
    public void setSleekCanvas(SleekCanvas sleekCanvas) {
        mSleekCanvas = sleekCanvas;
    }

    @Override
    public boolean onSleekTouchEvent(MotionEvent event, SleekCanvasInfo info) {
        // Returning false leaves every event to the canvas and its sleeks.
        return false;
    }

    @Override
    public void onSleekCanvasSizeChanged(SleekCanvasInfo info) {
        // Subclasses that override this call super first, so they work from the new size.
        mCanvasWidth = info.width;
        mCanvasHeight = info.height;
    }

    @Override
    public int getPaddingLeft() {
        return mPaddingLeft;
    }

    @Override
    public void setPaddingLeft(int left) {
        mPaddingLeft = left;
    }

    @Override
    public int getPaddingRight() {
        return mPaddingRight;
    }

    @Override
    public void setPaddingRight(int right) {
        mPaddingRight = right;
    }

    @Override
    public int getPaddingTop() {
        return mPaddingTop;
    }

    @Override
    public void setPaddingTop(int top) {
        mPaddingTop = top;
    }

    @Override
    public int getPaddingBottom() {
        return mPaddingBottom;
    }

    @Override
    public void setPaddingBottom(int bottom) {
        mPaddingBottom = bottom;
    }

    @Override
    public int getMarginLeft() {
        return mMarginLeft;
    }

    @Override
    public void setMarginLeft(int left) {
        mMarginLeft = left;
    }

    @Override
    public int getMarginRight() {
        return mMarginRight;
    }

    @Override
    public void setMarginRight(int right) {
        mMarginRight = right;
    }

    @Override
    public int getMarginTop() {
        return mMarginTop;
    }

    @Override
    public void setMarginTop(int top) {
        mMarginTop = top;
    }

    @Override
    public int getMarginBottom() {
        return mMarginBottom;
    }

    @Override
    public void setMarginBottom(int bottom) {
        mMarginBottom = bottom;
    }

    @Override
    public void setRightScrollEdge(float rightScrollEdge) {
        mRightScrollEdge = rightScrollEdge;
    }

    @Override
    public void setBottomScrollEdge(float bottomScrollEdge) {
        mBottomScrollEdge = bottomScrollEdge;
    }

    @Override
    public boolean isAutoLoading() {
        // Returns the constructor value; SleekScrollerXY always passes true.
        return mAutoLoading;
    }

    @Override
    public float getPosLeft() {
        return mPosLeft;
    }

    @Override
    public float getPosTop() {
        return mPosTop;
    }
}
