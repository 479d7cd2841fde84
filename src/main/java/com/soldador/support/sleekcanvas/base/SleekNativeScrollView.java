/*
 * A scrollable composite that hands scroll state, dragging and flinging to a NativeScrollHelper
 * and reacts to its callbacks. Each scroll callback goes through reloadViews, which only sets
 * reloadOnDraw. The next drawView then runs loadAndUnloadChildViews, which loads children near the
 * visible area and unloads those far from it. Drawing clips to the view's frame, translates by
 * position and then by scroll offset, and wraps child drawing in the scroller animation's start
 * and end ticks. Touches go first to the helper; if it claims them, the remembered child gets a
 * cancel, otherwise the event is shifted into content coordinates and offered to the remembered
 * child or to touchable children.
 */
package com.soldador.support.sleekcanvas.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.contract.IScrollXY;
import com.soldador.lib.sleek.contract.ISleekAnimView;
import com.soldador.lib.sleek.util.UtilSleekTouch;
import com.soldador.support.sleekcanvas.scroller.androidnative.NativeScrollHelper;

/**
 * A composite view that scrolls its child views along the Y and/or X axis.
 */
public class SleekNativeScrollView
        extends SleekBaseComposite
        implements NativeScrollHelper.ScrollHelperListener, IScrollXY {
    /**
     * Set to the canvas width and height on resize. They serve both as the margin around the
     * visible area within which children stay loaded and as the scroll distance that triggers a
     * reload.
     */
    protected int loadPaddingWidth;
    protected int loadPaddingHeight;

    public enum ScrollViewDirection {
        ScrollVertical,
        ScrollHorizontal,
        ScrollXOrY
    }

    private Sleek touchView;
    private RectF mClipRect = new RectF();
    private ScrollViewDirection mMovementDirection;
    private boolean mShouldClipRect = true;
    private float mStartEventX;
    private float mStartEventY;
    private boolean mHasMoved;
    /**
     * Only setTouchView keeps this in step with touchView, so touchView must never be assigned
     * directly or the flag goes stale.
     */
    private boolean isTouchViewNull = true;
    /**
     * Scroll offsets at the last loadAndUnloadChildViews pass; reloadViews measures the distance
     * scrolled since then against the load padding.
     */
    protected float mLastScrollLoadPosY = 0;
    protected float mLastScrollLoadPosX = 0;
    private int mRightPadding;
    private int mBottomPadding;
    /**
     * Never null, because setScrollerAnimView swaps null for NO_ANIMATION, so drawView calls its
     * ticks without checking.
     */
    private ISleekAnimView mScrollerAnimView = ISleekAnimView.NO_ANIMATION;
    private NativeScrollHelper mScrollHelper;
    protected boolean reloadOnDraw = false;
    /**
     * Copied into scrollerInfo on every draw so the scroller animation can read the margins.
     */
    private Rect scrollerMargins = new Rect();
    private SleekCanvasInfo scrollerInfo = new SleekCanvasInfo();

    /**
     * Constructor.
     *
     * @param context Context for scroll helper.
     * @param visible Initial visible on creation.
     * @param zOrder Z order of this view.
     */
    public SleekNativeScrollView(Context context, boolean visible, int zOrder) {
        this(context, visible, zOrder, ScrollViewDirection.ScrollVertical);
    }

    /**
     * Constructor.
     *
     * @param context Context for scroll helper.
     * @param visible Initial visible on creation.
     * @param zOrder Z order of this view.
     * @param movementDirection Should scroll vertical, horizontal or both.
     */
    public SleekNativeScrollView(Context context, boolean visible, int zOrder,
                                 ScrollViewDirection movementDirection) {
        super(visible, zOrder);
        mScrollHelper = new NativeScrollHelper(context, this);
        mMovementDirection = movementDirection;
        // ScrollXOrY disables neither axis, so the helper may scroll both ways.
        if (movementDirection == ScrollViewDirection.ScrollVertical) {
            mScrollHelper.setAllowXScroll(false);
        } else if (movementDirection == ScrollViewDirection.ScrollHorizontal) {
            mScrollHelper.setAllowYScroll(false);
        }
    }

    protected void setShowFadingEdges(boolean showFadingEdges) {
        mScrollHelper.setShowFadingEdges(showFadingEdges);
    }

    @Override
    public float getScrollX() {
        return mScrollHelper.getScrollX();
    }

    @Override
    public float getScrollY() {
        return mScrollHelper.getScrollY();
    }

    float getContentRightEdge() {
        return mScrollHelper.getContentRightEdge();
    }

    public float getContentBottomEdge() {
        return mScrollHelper.getContentBottomEdge();
    }

    protected void setShouldClipRect(boolean shouldClipRect) {
        mShouldClipRect = shouldClipRect;
    }

    protected boolean isOutsideOfScrollBounds(boolean reset) {
        return mScrollHelper.isOutsideOfScrollBounds(reset);
    }

    /**
     * Sets the current scroll values.
     *
     * @param x New scroll value on x-axis.
     * @param y New scroll value on y-axis.
     */
    public void setScrollValues(float x, float y) {
        mScrollHelper.scrollTo(x, y);
    }

    /**
     * Sets the current scroll values smoothly.
     *
     * @param x New scroll value on x-axis.
     * @param y New scroll value on y-axis.
     */
    public void setScrollValuesSmooth(float x, float y) {
        mScrollHelper.smoothScrollTo(x, y);
    }

    /**
     * Allows for additional scrolling at the bottom edge of the view.
     * Default is 0.
     *
     * @param bottomPadding Padding to extend bottom edge.
     */
    public void setBottomPadding(int bottomPadding) {
        mBottomPadding = bottomPadding;
        // The helper's edge is bounds plus padding, so bounds.bottom 2000 with padding 100 allows
        // scrolling to 2100; calcBounds repeats this sum so the padding survives later bound
        // recalculations.
        mScrollHelper.setContentBottomEdge(bounds.bottom + mBottomPadding);
    }

    /**
     * Allows for additional scrolling at the right edge of the view.
     * Default is 0.
     *
     * @param rightPadding Padding to extend right edge.
     */
    public void setRightPadding(int rightPadding) {
        mRightPadding = rightPadding;
        mScrollHelper.setContentRightEdge(bounds.right + mRightPadding);
    }

    @Override
    public void onScrolled(float dx, float dy) {
        // Passing false means a reload is scheduled only once the scroll has moved further than
        // the load padding since the last load.
        reloadViews(false);
    }

    @Override
    public void onStartedDragging() {
        mHasMoved = true;
    }

    @Override
    public void onDragOverScroll(float overScrollX, float overScrollY) {
    }

    @Override
    public void onStartedFlinging() {
    }

    @Override
    public void onFlingReachedEdge(int direction, float velocityX) {
    }

    @Override
    public void onFinished() {
        reloadViews(true);
    }

    @Override
    public void onFinishedDragging() {
        // If the drag turns into a fling, the reload waits for onFinishedFlinging instead.
        if (!mScrollHelper.isFlinging()) {
            reloadViews(true);
        }
    }

    @Override
    public void onFinishedFlinging(boolean aborted) {
        reloadViews(true);
    }

    @Override
    public void onFinishedSmoothScrolling() {
        reloadViews(true);
    }

    @Override
    public void setScrollAnimView(ISleekAnimView scrollAnimView) {
        setScrollerAnimView(scrollAnimView);
    }

    @Override
    public void onSleekCanvasResize(SleekCanvasInfo sleekCanvasInfo) {
        super.onSleekCanvasResize(sleekCanvasInfo);
        mScrollHelper.isOutsideOfScrollBounds(true);

        // The factor of 1.0 makes the padding equal to one canvas size, e.g. a 1080x1920 canvas
        // gives 1080 and 1920.
        loadPaddingWidth = (int) (sleekCanvasInfo.width * 1.0f);
        loadPaddingHeight = (int) (sleekCanvasInfo.height * 1.0f);

        // Recomputing bounds pushes the content edges, including padding, back to the helper after
        // the resize.
        calcBounds(null);
    }

    /**
     * Fills a separate info object with this view's size, current scroll offsets and margins, so
     * the scroller animation sees scroller-relative values rather than the canvas's.
     */
    private void reloadScrollerInfo(SleekCanvasInfo sleekCanvasInfo) {
        scrollerInfo.drawTimestamp = sleekCanvasInfo.drawTimestamp;
        scrollerInfo.width = sleekW;
        scrollerInfo.height = sleekH;
        scrollerInfo.scrollerPosTop = getScrollY();
        scrollerInfo.scrollerPosLeft = getScrollX();
        scrollerInfo.scrollerMarginLeft = scrollerMargins.left;
        scrollerInfo.scrollerMarginTop = scrollerMargins.top;
        scrollerInfo.scrollerMarginRight = scrollerMargins.right;
        scrollerInfo.scrollerMarginBottom = scrollerMargins.bottom;
    }

    @Override
    public void drawView(Sleek caller, Canvas canvas, SleekCanvasInfo sleekCanvasInfo) {
        // Loading happens here, once per frame, so several scroll callbacks between frames cost
        // only one pass.
        if (reloadOnDraw) {
            loadAndUnloadChildViews(sleekCanvasInfo);
        }

        // -- Save --

        canvas.save();

        // The clip comes before any translate because mClipRect is built in parent coordinates in
        // setSleekBounds.
        if (mShouldClipRect) {
            canvas.clipRect(mClipRect);
        }

        reloadScrollerInfo(sleekCanvasInfo);

        // -- Translate for position --

        canvas.translate(sleekX, sleekY);

        // Scroller animation

        ISleekAnimView scrollerAnimView = mScrollerAnimView;
        // The animation starts after the position translate but before the scroll translate, so
        // any transform it applies covers the whole scrolled content.
        scrollerAnimView.animTickStart(caller, canvas, scrollerInfo);

        // -- Translate for scroll --

        canvas.save();
        // Content is shifted by the scroll values themselves, which is why loadAndUnloadChildViews
        // treats the negated scroll as the visible area's top-left.
        canvas.translate(getScrollX(), getScrollY());

        // Draw views

        for (Sleek sleek : views) {
            if (sleek.isSleekReadyToDraw()) {
                sleek.onSleekDraw(canvas, sleekCanvasInfo);
            }
        }

        // When the end tick reports true, the animation is replaced by NO_ANIMATION on the next
        // draw.
        if (scrollerAnimView.animTickEnd(null, canvas, scrollerInfo)) {
            setScrollerAnimView(null);
        }

        // Passes the animation's redraw request up to the canvas so it keeps ticking.
        if (scrollerInfo.shouldInvalidate()) {
            sleekCanvasInfo.invalidate();
        }

        // -- Restore --
        canvas.restore();

        // Draw tasks run after the scroll translate is undone, so they draw in
        // position-translated, clipped space without the scroll offset.
        scrollerInfo.runAllDrawTasks(canvas);

        // Removes the clip and the position translate, leaving the canvas as the caller gave it.
        canvas.restore();
    }

    @Override
    public void calcBounds(Sleek caller) {
        super.calcBounds(caller);
        mScrollHelper.setContentRightEdge(bounds.right + mRightPadding);
        mScrollHelper.setContentBottomEdge(bounds.bottom + mBottomPadding);
    }

    @Override
    public boolean onSleekTouchEvent(MotionEvent event, SleekCanvasInfo sleekCanvasInfo) {
        // A down event resets the gesture: it forgets the previous touch child and records where
        // the gesture began.
        if (UtilSleekTouch.isTouchDown(event)) {
            setTouchView(null);
            mStartEventX = event.getX();
            mStartEventY = event.getY();
            mHasMoved = false;
        }

        // The start point, not the current one, decides this, so a gesture that began inside keeps
        // being handled after it leaves the bounds.
        boolean insideBounds = UtilSleekTouch.isTouchInside(mStartEventX, mStartEventY, this);
        // Once the helper takes the gesture as a scroll, the remembered child gets ACTION_CANCEL
        // in content coordinates and is then forgotten.
        if (insideBounds && mScrollHelper.onSleekTouchEvent(event)) {
            if (!isTouchViewNull) {
                // Converts to content coordinates: with sleekY 0 and scrollY -300, a touch at y
                // 100 becomes 100 + 300 = 400.
                event.offsetLocation(-sleekX - getScrollX(), -sleekY - getScrollY());
                event.setAction(MotionEvent.ACTION_CANCEL);
                touchView.onSleekTouchEvent(event, sleekCanvasInfo);
                event.offsetLocation(sleekX + getScrollX(), sleekY + getScrollY());
                setTouchView(null);
            }
        } else if (insideBounds && !mScrollHelper.isFlinging()) {
            event.offsetLocation(-sleekX - getScrollX(), -sleekY - getScrollY());

            // Stays false unless some child in the loop below accepts the event.
            touchEventReturn = false; // False so that we know when we don't return a touch view

            // Try to give touch event to remembered view, otherwise forward to all the views
            // in the canvas, start at end of array.
            if (isTouchViewNull || !touchView.onSleekTouchEvent(event, sleekCanvasInfo)) {
                Sleek sleek;
                // The loop runs from the end of the list, so later children get the first chance;
                // the first one that accepts becomes the remembered touch view.
                for (int i = views.size() - 1; i >= 0; --i) {
                    sleek = views.get(i);
                    if (sleek.isSleekTouchable()) {
                        if (sleek.onSleekTouchEvent(event, sleekCanvasInfo)) {
                            setTouchView(sleek);
                            touchEventReturn = true;
                            break;
                        }
                    }
                }
            }

            // Undoes the earlier offset so the caller sees the event in its own coordinates again.
            event.offsetLocation(sleekX + getScrollX(), sleekY + getScrollY());
        }

        // The result reflects only where the gesture started, not whether a child or the helper
        // used the event.
        return insideBounds;
    }

    @Override
    public void onSleekLoad(SleekCanvasInfo sleekCanvasInfo) {
        // Marks itself loaded and drawable, then loads the children near the current scroll
        // position at once rather than waiting for a draw.
        loaded = true;
        shouldDraw = true;
        loadAndUnloadChildViews(sleekCanvasInfo);
    }

    @Override
    public void setSleekBounds(float sleekX, float sleekY, int sleekW, int sleekH) {
        super.setSleekBounds(sleekX, sleekY, sleekW, sleekH);
        // The clip rect is this view's frame in parent coordinates.
        mClipRect.set(this.sleekX, this.sleekY,
                this.sleekX + this.sleekW, this.sleekY + this.sleekH);
        // Tells the helper the viewport size.
        mScrollHelper.onParentSizeChanged(this.sleekW, this.sleekH);
    }

    /**
     * These getters return the viewport fields, while getContentWidth and getContentHeight call
     * the base implementations instead.
     */
    @Override
    public float getSleekX() {
        return sleekX;
    }

    @Override
    public float getSleekY() {
        return sleekY;
    }

    @Override
    public int getSleekW() {
        return sleekW;
    }

    @Override
    public int getSleekH() {
        return sleekH;
    }

    public int getContentWidth() {
        return super.getSleekW();
    }

    public int getContentHeight() {
        return super.getSleekH();
    }

    /**
     * A null argument becomes NO_ANIMATION; the canvas, if attached, is invalidated so the new
     * animation begins drawing.
     */
    private void setScrollerAnimView(ISleekAnimView scrollerAnimView) {
        mScrollerAnimView = scrollerAnimView;

        if (mScrollerAnimView == null) {
            mScrollerAnimView = ISleekAnimView.NO_ANIMATION;
        }

        if (mSlkCanvas != null) {
            mSlkCanvas.invalidateSafe();
        }
    }

    /*
        TouchView helper methods
     */

    private void setTouchView(Sleek view) {
        touchView = view;
        isTouchViewNull = (touchView == null);
    }

    /**
     * The flag is cleared first, so an earlier pending reload is dropped while dragging or when
     * the threshold is not passed. Example: load padding 1920, last load at 0, scrollY -2000 gives
     * a distance of 2000 > 1920, so a reload is scheduled.
     */
    private void reloadViews(boolean forceReload) {
        reloadOnDraw = false;
        if (mScrollHelper.isBeingDragged()) {
            return;
        }

        if (forceReload) {
            reloadOnDraw = true;
        } else {
            if ((mMovementDirection == ScrollViewDirection.ScrollVertical)
                    || (mMovementDirection == ScrollViewDirection.ScrollXOrY)) {
                float scrollY = getScrollY();
                if (Math.abs(mLastScrollLoadPosY - scrollY) > loadPaddingHeight) {
                    reloadOnDraw = true;
                }
            }

            if ((mMovementDirection == ScrollViewDirection.ScrollHorizontal)
                    || (mMovementDirection == ScrollViewDirection.ScrollXOrY)) {
                float scrollX = getScrollX();
                if (Math.abs(mLastScrollLoadPosX - scrollX) > loadPaddingWidth) {
                    reloadOnDraw = true;
                }
            }
        }
    }

    /**
     * A child is unloaded when it lies wholly outside the visible area widened by the padding on
     * any side, and loaded otherwise. Example: canvas width 1080, padding 1080, scrollX 0 gives
     * areaX 0, so a child stays loaded when x + w >= -1080 and x <= 2160. The canvas size, not
     * this view's size, sets the area.
     */
    protected void loadAndUnloadChildViews(SleekCanvasInfo sleekCanvasInfo) {
        reloadOnDraw = false;

        mLastScrollLoadPosY = getScrollY();
        mLastScrollLoadPosX = getScrollX();

        int width = sleekCanvasInfo.width;
        int height = sleekCanvasInfo.height;

        int contentPaddingX = loadPaddingWidth;
        int contentPaddingY = loadPaddingHeight;

        // Get visible area
        float areaX = -getScrollX();
        float areaY = -getScrollY();

        // Update view content

        for (Sleek sleek : views) {
            // Children that are not loadable are never loaded or unloaded here.
            if (!sleek.isSleekLoadable()) {
                continue;
            }

            // Get view's rect
            if ((sleek.getSleekX() + sleek.getSleekW() < areaX - contentPaddingX)
                    || (sleek.getSleekX() > areaX + width + contentPaddingX)
                    || (sleek.getSleekY() + sleek.getSleekH() < areaY - contentPaddingY)
                    || (sleek.getSleekY() > areaY + height + contentPaddingY)) {
                if (sleek.isSleekLoaded()) {
                    sleek.onSleekUnload();
                }
            } else {
                if (!sleek.isSleekLoaded()) {
                    sleek.onSleekLoad(sleekCanvasInfo);
                }
            }
        }
    }

}
