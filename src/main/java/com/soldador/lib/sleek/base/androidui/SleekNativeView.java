/*
 * Ties an Android view to a sleek. onSleekParentAdd adds the view to the canvas and
 * onSleekParentRemove takes it off. refreshNativeBounds turns the sleek's rect, offset by its
 * parents' positions and, for scrolled sleeks, mapped through the scroller, into the view's size
 * and translation. drawView and onSleekTouchEvent then undo that mapping to draw the view and pass
 * touches to it in its own coordinates. They rely on the mScrolled value left by the last refresh,
 * so a refresh must happen before draws and touches: on attach, on bounds changes and, when
 * refreshOnDraw is set, on every frame.
 */
package com.soldador.lib.sleek.base.androidui;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.SleekCanvasScroller;
import com.soldador.lib.sleek.SleekParent;
import com.soldador.lib.sleek.base.SleekBase;
import com.soldador.lib.sleek.util.UtilSleekTouch;

import java.util.ArrayList;

/**
 * A sleek that shows an Android view: the view is added to the hosting SleekCanvas (a ViewGroup)
 * when the sleek is attached, removed when it is detached, and kept on the sleek's on-screen rect:
 * the sleek's position plus its parents' positions (and scrolls), through the canvas scroller for
 * sleeks that are not fixed. The canvas draws the view where the sleek is drawn, and the view gets
 * the gestures that the sleek takes: those that start on it.
 */
public class SleekNativeView<V extends View> extends SleekBase {

    /**
     * The view that the canvas hosts, sizes and moves; subclasses may host a different view by
     * overriding getHostedView.
     */
    protected final V view;
    /**
     * Set once in the constructor; when false, the view does not follow scrolling until something
     * calls refreshNativeBounds.
     */
    private final boolean mRefreshOnDraw;
    /** The rect goes through the canvas scroller (the outermost sleek is not fixed). */
    private boolean mScrolled;

    /**
     * @param refreshOnDraw follow the sleek's on-screen rect on every frame (needed when it can
     *                      scroll); otherwise the view follows on bounds changes and
     *                      {@link #refreshNativeBounds()} only.
     */
    public SleekNativeView(V view, boolean fixedPosition, boolean touchable, boolean loadable, int priority,
                           boolean refreshOnDraw) {
        super(fixedPosition, touchable, loadable, priority);
        this.view = view;
        mRefreshOnDraw = refreshOnDraw;
    }

    /**
     * The view re-reads its rect whenever it gains or loses the focus.
     */
    public void setOnFocusChangeRefreshBounds() {
        view.setOnFocusChangeListener((v, hasFocus) -> refreshNativeBounds());
    }

    /** The view that is hosted on the canvas. */
    View getHostedView() {
        return view;
    }

    // ==================================================================================
    // Hosting
    // ==================================================================================

    @Override
    public void onSleekParentAdd(SleekCanvas canvas, SleekParent parent) {
        super.onSleekParentAdd(canvas, parent);
        View hosted = getHostedView();
        // When the view is already a child of this canvas it is kept. Otherwise it is first taken
        // off any other parent, because addView throws for a view that already has a parent.
        if (hosted.getParent() != canvas) {
            detachHostedView();
            // Negative sizes become 0 here; for example, a sleek whose width is still -1 starts
            // with a 0-wide view until refreshNativeBounds sets the real size.
            canvas.addView(hosted, new FrameLayout.LayoutParams(Math.max(sleekW, 0), Math.max(sleekH, 0)));
        }
        // Runs after super, because refreshNativeBounds returns early until the canvas and the
        // added state are in place.
        refreshNativeBounds();
    }

    @Override
    public void onSleekParentRemove(SleekCanvas canvas, SleekParent parent) {
        // Works from the view's own parent, so the view is taken off whatever happens to the
        // canvas reference in super.
        detachHostedView();
        super.onSleekParentRemove(canvas, parent);
    }

    private void detachHostedView() {
        View hosted = getHostedView();
        // Removes the view from whichever ViewGroup holds it, not only from the canvas.
        if (hosted.getParent() instanceof ViewGroup) {
            ((ViewGroup) hosted.getParent()).removeView(hosted);
        }
    }

    // ==================================================================================
    // Bounds
    // ==================================================================================

    @Override
    public void setSleekBounds(float x, float y, int w, int h) {
        // Before the sleek is attached the refresh does nothing, and onSleekParentAdd applies the
        // rect later.
        super.setSleekBounds(x, y, w, h);
        refreshNativeBounds();
    }

    @Override
    public void drawView(Sleek caller, Canvas canvas, SleekCanvasInfo info) {
        // Refreshing first keeps the view's translation and mScrolled in step with the scroller
        // for this frame.
        if (mRefreshOnDraw) {
            refreshNativeBounds();
        }
        // From the sleek's place back to the canvas view's coordinates, where the view has its place.
        View hosted = getHostedView();
        // Moves to the sleek's origin, then scales by 1/scale because the view's size already
        // includes the scroller scale: a 50-wide sleek at scale 2 has a 100-wide view, drawn here
        // 50 units wide. It then shifts by the view's left plus translation, so the view's own
        // origin lands at the sleek's origin.
        canvas.save();
        canvas.translate(sleekX, sleekY);
        if (mScrolled) {
            canvas.scale(1f / info.scrollerScaleX, 1f / info.scrollerScaleY);
        }
        canvas.translate(-hosted.getLeft() - hosted.getTranslationX(),
                -hosted.getTop() - hosted.getTranslationY());
        mSlkCanvas.drawHostedView(canvas, hosted);
        // Restored so that sleeks drawn later do not inherit this transform.
        canvas.restore();
    }

    /** A down on the sleek's rect goes to the view, which then has the rest of the gesture. */
    @Override
    public boolean onSleekTouchEvent(MotionEvent event, SleekCanvasInfo info) {
        boolean down = UtilSleekTouch.isTouchDown(event);
        // Only a down outside the rect is refused. Later events of a gesture pass whatever their
        // position, so the view gets the rest of a gesture it began.
        if (down && !UtilSleekTouch.isTouchInside(event, this)) {
            return false;
        }
        // Maps the event into the view's coordinates: subtract the sleek position, then apply the
        // scroller scale that the view's size carries. For example, at scale 2, with x 30 and
        // sleekX 10, the view sees 40.
        event.offsetLocation(-sleekX, -sleekY);
        Matrix toView = new Matrix();
        if (mScrolled) {
            toView.setScale(info.scrollerScaleX, info.scrollerScaleY);
        }
        event.transform(toView);
        // Events other than a down always count as taken, even when the view ignores them; a down
        // counts only if the view consumes it.
        boolean taken = getHostedView().dispatchTouchEvent(event) || !down;
        // Undoes the mapping in reverse order, so the caller gets the event back in its original
        // coordinates.
        Matrix back = new Matrix();
        toView.invert(back);
        event.transform(back);
        event.offsetLocation(sleekX, sleekY);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // The focus the view took stays with it.
            mSlkCanvas.setBlockRequestFocus();
        }
        return taken;
    }

    /**
     * Moves and sizes the view to the sleek's current rect on the canvas.
     */
    public void refreshNativeBounds() {
        SleekCanvas canvas = mSlkCanvas;
        // Does nothing until the sleek is attached to a canvas; onSleekParentAdd calls this again
        // once it is.
        if (canvas == null || !addedToParent) {
            return;
        }
        ArrayList<SleekParent> parents = getSleekParents(this);
        float[] parentsPos = getSleekParentsAggregatedPos(parents, true);
        // The sleek's own position is relative to its parents, so their aggregated offset is added
        // to reach the canvas position.
        float x = parentsPos[0] + sleekX;
        float y = parentsPos[1] + sleekY;
        float w = sleekW;
        float h = sleekH;
        // The outermost sleek decides whether the rect goes through the scroller.
        Sleek root = this;
        // The last entry of the parent list is taken as the outermost sleek; with no parents, or
        // when that entry is not a Sleek, this sleek's own fixed flag decides.
        if (!parents.isEmpty() && parents.get(parents.size() - 1) instanceof Sleek) {
            root = (Sleek) parents.get(parents.size() - 1);
        }
        SleekCanvasScroller scroller = canvas.getSleekScroller();
        // Kept in a field because drawView and onSleekTouchEvent need the same choice when they
        // undo the mapping.
        mScrolled = !root.isSleekFixedPosition() && scroller != null;
        if (mScrolled) {
            // Maps the content position to the screen, for example posLeft -100, scale 2 and x 30
            // give -100 + 60 = -40.
            x = scroller.getPosLeft() + x * scroller.getScaleX();
            y = scroller.getPosTop() + y * scroller.getScaleY();
            w = w * scroller.getScaleX();
            h = h * scroller.getScaleY();
        }
        // Rounded to whole pixels, because view sizes and layout take ints.
        applyNativeBounds(Math.round(x), Math.round(y), Math.round(w), Math.round(h));
    }

    private void applyNativeBounds(int left, int top, int width, int height) {
        View hosted = getHostedView();
        ViewGroup.LayoutParams params = hosted.getLayoutParams();
        // Layout params are set only when the size changes, so an unchanged rect does not request
        // a new layout on every frame; a view with no params skips this step.
        if (params != null && (params.width != width || params.height != height)) {
            params.width = width;
            params.height = height;
            hosted.setLayoutParams(params);
        }
        // A request made while the canvas is laid out waits for a next pass: take the size now.
        if (hosted.getWidth() != width || hosted.getHeight() != height) {
            // Measured and laid out at 0,0 with exact specs, because the position comes from the
            // translation and not from the layout offsets.
            hosted.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            hosted.layout(0, 0, width, height);
        }
        // Translations are set only when they differ, so a still view is not invalidated on each
        // refresh.
        if (hosted.getTranslationX() != left) {
            hosted.setTranslationX(left);
        }
        if (hosted.getTranslationY() != top) {
            hosted.setTranslationY(top);
        }
    }
}
