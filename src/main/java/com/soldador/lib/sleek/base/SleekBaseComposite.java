/*
 * Container sleek that keeps an ordered child list and forwards every canvas event to it. Drawing
 * runs with the canvas translated to the composite's x/y, and touches with the event offset the
 * same way. Load, unload, attach, detach and resize reach the children in list order. Two derived
 * values are updated on every add and remove and passed up the chain of composite parents: the
 * children's union rect, which sizes the composite, and whether any child is touchable. Children
 * are iterated over snapshots, so handlers may add or remove children during a loop.
 */
package com.soldador.lib.sleek.base;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.SleekParent;
import com.soldador.lib.sleek.util.UtilSleekTouch;

import java.util.ArrayList;

/**
 * A sleek made of child sleeks. Children are kept in priority order (equal priorities in add
 * order), have coordinates relative to the composite's x/y, are drawn first to last and offered
 * touches last to first, and are loaded, unloaded, attached and resized with the composite.
 * The composite's size is that of its content ({@link #bounds}, from 0,0) unless
 * {@link #setDimensionIgnoreBounds} is set.
 */
public class SleekBaseComposite extends SleekBase implements SleekParent {

    protected ArrayList<Sleek> views = new ArrayList<>();
    /** Union of the children's rects, in the composite's coordinates. */
    protected RectF bounds = new RectF();
    /** Whether a child took the current touch event. */
    protected boolean touchEventReturn = false;

    /**
     * The child that took the current gesture's down. It receives the following events until it
     * refuses one or an up arrives, and it is cleared when removed or when the composite detaches.
     */
    private Sleek mTouchView;
    /**
     * Cached by refreshTouchable; true when any child is touchable.
     */
    private boolean mChildTouchable = false;
    private boolean mDimensionIgnoreBounds = false;
    private boolean mCalcBoundsOnResize = false;
    /** This composite's rect as last told to the parent composite; NaN before the first time. */
    private final RectF mToldRect = new RectF(Float.NaN, Float.NaN, Float.NaN, Float.NaN);

    /**
     * Fixed composites (dialogs, bars, menus) are drawn at once; scrolled ones (list cells) are
     * loadable: their canvas or scrolling parent loads them when they come near the visible area.
     */
    public SleekBaseComposite(boolean fixedPosition, int priority) {
        // Not touchable itself (touchable children can still make it so), and loadable exactly
        // when it is not fixed.
        super(fixedPosition, false, !fixedPosition, priority);
    }

    public SleekBaseComposite(SleekParam param) {
        super(param);
    }

    // ==================================================================================
    // Children
    // ==================================================================================

    @Override
    public void addSleek(Sleek sleek) {
        addSleek(sleek, true);
    }

    /**
     * Inserts the child by priority and, when the composite is on a canvas, attaches it.
     *
     * @param resize also lay the child out, load it (when the composite is on a canvas and is loaded
     *               or the child asks to be loaded on add) and recompute the bounds now; false leaves
     *               that to a later resize/load of the composite (batch adds)
     */
    public void addSleek(Sleek sleek, boolean resize) {
        // Scans back from the end past higher priorities only, so a child with an equal priority
        // lands after the existing ones. Example: with priorities [0, 1, 1, 3], adding a 1 gives
        // index 3, after both 1s.
        int index = views.size();
        while (index > 0 && views.get(index - 1).getSleekPriority() > sleek.getSleekPriority()) {
            index--;
        }
        views.add(index, sleek);
        if (sleek.isSleekTouchable()) {
            refreshTouchable(sleek);
        }
        // Attaches now only when this composite is itself on a canvas; otherwise the child
        // attaches later through onSleekParentAdd.
        boolean attached = addedToParent && mSlkCanvas != null;
        SleekCanvasInfo info = attached ? mSlkCanvas.drawInfo : null;
        if (attached) {
            sleek.onSleekParentAdd(mSlkCanvas, this);
            if (resize) {
                // The child is resized before it loads, so it is laid out for the current canvas
                // size when the load runs.
                sleek.onSleekCanvasResize(info);
            }
        }
        if (resize) {
            // Already loaded children are skipped, and a child set to load on add loads even while
            // this composite is not loaded.
            if (!sleek.isSleekLoaded() && attached && (loaded
                    || sleek instanceof SleekBase && ((SleekBase) sleek).isLoadOnAdd())) {
                sleek.onSleekLoad(info);
            }
            // Bounds are recomputed even when the composite is not attached.
            calcBounds(sleek);
        }
        invalidateSafe();
    }

    @Override
    public void removeSleek(Sleek sleek) {
        removeSleek(sleek, false);
    }

    /** @param unload also unload the child */
    public void removeSleek(Sleek sleek, boolean unload) {
        // A child that is not in the list is ignored: no detach, no unload, no recalculation.
        if (!views.remove(sleek)) {
            return;
        }
        // Drops the gesture target, so later move and up events are not routed to a removed child.
        if (mTouchView == sleek) {
            mTouchView = null;
        }
        if (addedToParent) {
            // Detach runs before unload. A child set to unload on remove has already unloaded
            // inside onSleekParentRemove, so the isSleekLoaded check below skips a second unload.
            sleek.onSleekParentRemove(mSlkCanvas, this);
        }
        if (unload && sleek.isSleekLoaded()) {
            sleek.onSleekUnload();
        }
        if (sleek.isSleekTouchable()) {
            // Recomputed over the remaining children only.
            refreshTouchable(null);
        }
        calcBounds(null);
        invalidateSafe();
    }

    public void removeSleekAll() {
        // This form unloads the children, unlike removeSleek(Sleek), which keeps them loaded.
        removeSleekAll(true);
    }

    /** @param unload also unload the children */
    public void removeSleekAll(boolean unload) {
        // Iterates a snapshot because removeSleek shrinks views.
        for (Sleek sleek : snapshot()) {
            removeSleek(sleek, unload);
        }
    }

    public int getViewCount() {
        return views.size();
    }

    private Sleek[] snapshot() {
        return views.toArray(new Sleek[0]);
    }

    // ==================================================================================
    // Bounds
    // ==================================================================================

    /**
     * Recomputes {@link #bounds} from the children (zero-size children count too) and tells the
     * parent composite.
     *
     * @param caller the child that changed, may be null
     */
    public void calcBounds(Sleek caller) {
        // An empty composite reports 0 x 0 bounds at the origin.
        if (views.isEmpty()) {
            bounds.set(0f, 0f, 0f, 0f);
        } else {
            Sleek first = views.get(0);
            // Seeded with the first child rather than an empty rect, so zero-size children count:
            // children at (10, 10, 0x0) and (20, 0, 5x5) give left 10, top 0, right 25, bottom 10.
            bounds.set(first.getSleekX(), first.getSleekY(),
                    first.getSleekX() + first.getSleekW(), first.getSleekY() + first.getSleekH());
            for (int i = 1, n = views.size(); i < n; i++) {
                Sleek sleek = views.get(i);
                bounds.left = Math.min(bounds.left, sleek.getSleekX());
                bounds.top = Math.min(bounds.top, sleek.getSleekY());
                bounds.right = Math.max(bounds.right, sleek.getSleekX() + sleek.getSleekW());
                bounds.bottom = Math.max(bounds.bottom, sleek.getSleekY() + sleek.getSleekH());
            }
        }
        if (mSlkParent instanceof SleekBaseComposite) {
            // The parent's union changes only with this composite's rect, so an unchanged rect is
            // not told again: a parent that lays this child out from its own bounds (KidsTitleView
            // and its download controls) would otherwise loop.
            float x = getSleekX(), y = getSleekY(), right = x + getSleekW(), bottom = y + getSleekH();
            // mToldRect starts as NaN, and NaN never compares equal, so the first call always
            // reports to the parent.
            if (x != mToldRect.left || y != mToldRect.top || right != mToldRect.right || bottom != mToldRect.bottom) {
                mToldRect.set(x, y, right, bottom);
                ((SleekBaseComposite) mSlkParent).calcBounds(this);
            }
        }
    }

    /** The union of the children's rects, {@link #bounds}. */
    public RectF getBounds() {
        // The live field is returned, so it changes on the next calcBounds.
        return bounds;
    }

    /** Recomputes {@link #bounds} after every canvas resize. */
    public void setCalcBoundsOnResize(boolean calcBoundsOnResize) {
        mCalcBoundsOnResize = calcBoundsOnResize;
    }

    /** true: the size is the composite's own (layout / setSleekBounds), not its content's. */
    public void setDimensionIgnoreBounds(boolean dimensionIgnoreBounds) {
        mDimensionIgnoreBounds = dimensionIgnoreBounds;
    }

    public boolean getDimensionIgnoreBounds() {
        return mDimensionIgnoreBounds;
    }

    @Override
    public int getSleekW() {
        // The size is measured from the composite's own 0,0, so a child at x 20 with width 30
        // gives a width of 50, not 30. ceil rounds a fractional edge up, so 50.2 becomes 51.
        return mDimensionIgnoreBounds ? sleekW : (int) Math.ceil(bounds.right);
    }

    @Override
    public int getSleekH() {
        return mDimensionIgnoreBounds ? sleekH : (int) Math.ceil(bounds.bottom);
    }

    // ==================================================================================
    // Canvas events, fanned out to the children
    // ==================================================================================

    /** Own layout and resize listener first, then the children in order. */
    @Override
    public void onSleekCanvasResize(SleekCanvasInfo info) {
        super.onSleekCanvasResize(info);
        for (Sleek sleek : snapshot()) {
            sleek.onSleekCanvasResize(info);
        }
        // Child resizes do not recompute this composite's bounds, so without this flag the bounds
        // keep their value from the last add or remove.
        if (mCalcBoundsOnResize) {
            calcBounds(null);
        }
    }

    @Override
    public void drawView(Sleek caller, Canvas canvas, SleekCanvasInfo info) {
        canvas.save();
        // Children draw in the composite's coordinates; restore removes the translation before
        // later siblings draw.
        canvas.translate(sleekX, sleekY);
        for (Sleek sleek : snapshot()) {
            // Children that are not ready, such as unloaded loadable ones, are skipped, and their
            // animations do not tick.
            if (sleek.isSleekReadyToDraw()) {
                sleek.onSleekDraw(canvas, info);
            }
        }
        canvas.restore();
    }

    /** Loads the children that are not loaded (loadable or not). */
    @Override
    public void onSleekLoad(SleekCanvasInfo info) {
        // The composite loads itself first, then the children not yet loaded, so no child loads
        // twice.
        super.onSleekLoad(info);
        for (Sleek sleek : snapshot()) {
            if (!sleek.isSleekLoaded()) {
                sleek.onSleekLoad(info);
            }
        }
    }

    /** Unloads the loaded children. */
    @Override
    public void onSleekUnload() {
        super.onSleekUnload();
        for (Sleek sleek : snapshot()) {
            if (sleek.isSleekLoaded()) {
                sleek.onSleekUnload();
            }
        }
    }

    @Override
    public void onSleekParentAdd(SleekCanvas canvas, SleekParent parent) {
        super.onSleekParentAdd(canvas, parent);
        for (Sleek sleek : snapshot()) {
            // Children attach to the same canvas with this composite as their parent.
            sleek.onSleekParentAdd(canvas, this);
        }
    }

    @Override
    public void onSleekParentRemove(SleekCanvas canvas, SleekParent parent) {
        mTouchView = null;
        // Children detach first, while this composite still reports its canvas and parent.
        for (Sleek sleek : snapshot()) {
            sleek.onSleekParentRemove(canvas, this);
        }
        super.onSleekParentRemove(canvas, parent);
    }

    // ==================================================================================
    // Touch
    // ==================================================================================

    /** Touchable when built touchable or when any child is. */
    @Override
    public boolean isSleekTouchable() {
        return touchable || mChildTouchable;
    }

    /**
     * Recomputes whether any child is touchable and tells the parent composite.
     *
     * @param caller the child that changed, may be null
     */
    public void refreshTouchable(Sleek caller) {
        boolean childTouchable = false;
        for (Sleek sleek : views) {
            if (sleek.isSleekTouchable()) {
                childTouchable = true;
                break;
            }
        }
        mChildTouchable = childTouchable;
        if (mSlkParent instanceof SleekBaseComposite) {
            ((SleekBaseComposite) mSlkParent).refreshTouchable(this);
        }
    }

    /**
     * A down is offered to the children from last to first; the child that takes it gets the rest
     * of the gesture. Events no child takes go to the composite's own touch handler when it was
     * built touchable.
     */
    @Override
    public boolean onSleekTouchEvent(MotionEvent event, SleekCanvasInfo info) {
        // Moves the event into the children's coordinates. The offset is undone below, so the
        // caller's event comes back unchanged and the composite's own handler sees parent
        // coordinates.
        event.offsetLocation(-sleekX, -sleekY);
        touchEventReturn = false;
        if (UtilSleekTouch.isTouchDown(event)) {
            // Each down starts afresh: the previous target is forgotten even if no child takes
            // this one.
            mTouchView = null;
            Sleek[] children = snapshot();
            // Goes from last to first, so the child drawn on top, the one with the highest
            // priority, gets the first offer.
            for (int i = children.length - 1; i >= 0; i--) {
                Sleek sleek = children[i];
                if (sleek.isSleekTouchable() && sleek.onSleekTouchEvent(event, info)) {
                    mTouchView = sleek;
                    touchEventReturn = true;
                    break;
                }
            }
        } else if (mTouchView != null) {
            touchEventReturn = mTouchView.onSleekTouchEvent(event, info);
            // A child that refuses an event loses the rest of the gesture, and an up always ends
            // it.
            if (!touchEventReturn || UtilSleekTouch.isTouchUp(event)) {
                mTouchView = null;
            }
        }
        event.offsetLocation(sleekX, sleekY);
        // The composite's own handler gets every event no child took, including the rest of a
        // gesture a child gave up.
        if (!touchEventReturn && touchable) {
            return getTouchHandler().onSleekTouchEvent(event, info);
        }
        return touchEventReturn;
    }
}
