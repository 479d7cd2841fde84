/*
 * Default sleek that holds its own rect, flags and load state and is driven by a SleekCanvas or a
 * composite. Each draw runs in a fixed order: any pending layout, the animation's start tick,
 * drawView, then the end tick, which may drop the animation. Load and unload switch the shouldDraw
 * flag that isSleekReadyToDraw reports. Parent add and remove set and clear the canvas and parent
 * references. Invalidation, canvas size and parentRemove all depend on those references, and the
 * optional listeners run there too.
 */
package com.soldador.lib.sleek.base;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.SleekParent;
import com.soldador.lib.sleek.contract.IScrollXY;
import com.soldador.lib.sleek.contract.ISleekAnimRun;
import com.soldador.lib.sleek.contract.ISleekAnimView;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.contract.ISleekParentDid;
import com.soldador.lib.sleek.contract.ISleekResize;
import com.soldador.lib.sleek.layout.SleekLayout;
import com.soldador.lib.sleek.touch.SleekTouchHandler;

import java.util.ArrayList;

/**
 * Base of the sleeks: bounds, flags, layout, touch handler, animation, load state and parent
 * bookkeeping. Subclasses draw in {@link #drawView}. A loadable sleek is only drawn while loaded
 * (the canvas or its composite loads it); the others are drawn from the start and only load when
 * asked to.
 */
public class SleekBase implements Sleek, ISleekDrawView {

    /**
     * Position in the holder's coordinates: a composite's x/y origin, or the canvas for a sleek
     * placed directly on it. Width and height are whole pixels.
     */
    protected float sleekX;
    protected float sleekY;
    protected int sleekW;
    protected int sleekH;

    protected boolean fixedPosition;
    protected boolean touchable;
    protected boolean loadable;
    /**
     * Orders siblings in a composite: lower priorities are drawn first and offered touches last.
     */
    protected int sleekPriority;

    /**
     * loaded records whether onSleekLoad ran, and shouldDraw is what isSleekReadyToDraw answers.
     * The two differ for a non-loadable sleek, which draws while still unloaded.
     */
    protected boolean loaded;
    protected boolean shouldDraw;

    /**
     * Set by onSleekParentAdd and cleared by onSleekParentRemove; parentRemove does nothing while
     * it is false.
     */
    protected boolean addedToParent = false;
    protected SleekCanvas mSlkCanvas;
    /** The composite holding this sleek; null when it sits on the canvas itself. */
    protected SleekParent mSlkParent;

    private final SleekLayout mLayout = new SleekLayout(this);
    private SleekTouchHandler mTouchHandler;
    /**
     * Never null: NO_ANIMATION is used when no animation runs, so onSleekDraw can tick without a
     * check.
     */
    private ISleekAnimView mSleekAnimView = ISleekAnimView.NO_ANIMATION;
    private ISleekResize mResizeListener;
    private ISleekParentDid mParentDidAddListener;
    private ISleekParentDid mParentDidRemoveListener;
    private boolean mLoadOnAdd = false;
    private boolean mUnloadOnRemove = false;
    /**
     * Set by requestLayout, cleared by applyLayout, and checked at the start of each onSleekDraw.
     */
    private boolean mRequestLayout = false;

    public SleekBase(boolean fixedPosition, boolean touchable, boolean loadable, int priority) {
        this.fixedPosition = fixedPosition;
        this.touchable = touchable;
        this.loadable = loadable;
        this.sleekPriority = priority;
        // Only loadable sleeks wait for a load before they are drawn.
        this.loaded = false;
        this.shouldDraw = !loadable;
    }

    public SleekBase(SleekParam param) {
        this(param.isFixed(), param.isTouchable(), param.isLoadable(), param.getPriority());
    }

    // ==================================================================================
    // Draw
    // ==================================================================================

    /** Draws the sleek; called between the ticks of its animation. */
    @Override
    public void drawView(Sleek caller, Canvas canvas, SleekCanvasInfo info) {
    }

    @Override
    public void onSleekDraw(Canvas canvas, SleekCanvasInfo info) {
        // As the canvas does, no layout before the canvas has a size.
        if (mRequestLayout && (info.width > 0 || info.height > 0)) {
            onSleekCanvasResize(info);
        }
        // Kept in a local so that the end tick goes to the animation whose start tick ran, even if
        // drawView or a tick sets a new one.
        ISleekAnimView animView = mSleekAnimView;
        animView.animTickStart(this, canvas, info);
        drawView(this, canvas, info);
        // A finished animation is dropped unless its end already set another one.
        if (animView.animTickEnd(this, canvas, info) && mSleekAnimView == animView) {
            mSleekAnimView = ISleekAnimView.NO_ANIMATION;
        }
    }

    @Override
    public boolean isSleekReadyToDraw() {
        return shouldDraw;
    }

    /** null stops the current animation. */
    public void setSleekAnimView(ISleekAnimView sleekAnimView) {
        mSleekAnimView = (sleekAnimView == null) ? ISleekAnimView.NO_ANIMATION : sleekAnimView;
        // Asks the canvas for a frame so the new animation starts ticking; this does nothing while
        // the sleek has no canvas.
        invalidateSafe();
    }

    public ISleekAnimView getSleekAnimView() {
        return mSleekAnimView;
    }

    public void invalidateSafe() {
        // A no-op until the sleek is on a canvas.
        if (mSlkCanvas != null) {
            mSlkCanvas.invalidateSafe();
        }
    }

    // ==================================================================================
    // Layout
    // ==================================================================================

    public SleekLayout getLayout() {
        return mLayout;
    }

    /** Applies the layout, then tells the resize listener. */
    @Override
    public void onSleekCanvasResize(SleekCanvasInfo info) {
        // The layout runs first, so the listener sees the final rect.
        applyLayout(info);
        if (mResizeListener != null) {
            mResizeListener.onResize(this, info);
        }
    }

    /** Applies the layout now (no resize listener, no children). */
    public void applyLayout(SleekCanvasInfo info) {
        // The flag is cleared before the layout runs, so a layout that calls requestLayout again
        // is honoured on the next draw.
        mRequestLayout = false;
        mLayout.applyLayout(info);
    }

    /**
     * Lays this sleek out again before its next draw, as a canvas resize does (a composite's
     * children too, then its resize listener).
     */
    public void requestLayout() {
        // Only sets a flag: the work happens in the next onSleekDraw, and only once the canvas has
        // a size.
        mRequestLayout = true;
        invalidateSafe();
    }

    public void setResizeListener(ISleekResize resizeListener) {
        mResizeListener = resizeListener;
    }

    @Override
    public void setSleekBounds(float x, float y, int w, int h) {
        // A plain store with no invalidation, no layout and no parent bounds update; a composite
        // parent keeps its old bounds until its calcBounds runs.
        sleekX = x;
        sleekY = y;
        sleekW = w;
        sleekH = h;
    }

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

    public int getCanvasWidth() {
        // 0 while the sleek is not on a canvas.
        return (mSlkCanvas != null) ? mSlkCanvas.drawInfo.width : 0;
    }

    public int getCanvasHeight() {
        return (mSlkCanvas != null) ? mSlkCanvas.drawInfo.height : 0;
    }

    @Override
    public boolean isSleekFixedPosition() {
        return fixedPosition;
    }

    @Override
    public int getSleekPriority() {
        return sleekPriority;
    }

    // ==================================================================================
    // Touch
    // ==================================================================================

    public SleekTouchHandler getTouchHandler() {
        if (mTouchHandler == null) {
            // Created on first use, so sleeks that are never touched never build a handler.
            mTouchHandler = new SleekTouchHandler(this);
        }
        return mTouchHandler;
    }

    @Override
    public boolean isSleekTouchable() {
        return touchable;
    }

    @Override
    public boolean onSleekTouchEvent(MotionEvent event, SleekCanvasInfo info) {
        // A non-touchable sleek refuses every event without creating the handler.
        if (!touchable) {
            return false;
        }
        return getTouchHandler().onSleekTouchEvent(event, info);
    }

    // ==================================================================================
    // Load
    // ==================================================================================

    @Override
    public boolean isSleekLoadable() {
        return loadable;
    }

    @Override
    public boolean isSleekLoaded() {
        return loaded;
    }

    @Override
    public void onSleekLoad(SleekCanvasInfo info) {
        // Loading also turns drawing on, even for a loadable sleek that was not drawn before, and
        // asks for a frame.
        loaded = true;
        shouldDraw = true;
        invalidateSafe();
    }

    @Override
    public void onSleekUnload() {
        // Unloading turns drawing off for loadable and non-loadable sleeks alike, and asks for no
        // frame.
        loaded = false;
        shouldDraw = false;
    }

    /** Loads the sleek as soon as it is added to a parent on a canvas. */
    public void setLoadOnAdd(boolean loadOnAdd) {
        mLoadOnAdd = loadOnAdd;
    }

    public boolean isLoadOnAdd() {
        return mLoadOnAdd;
    }

    /** Unloads the sleek whenever it is removed from its parent. */
    public void setUnloadOnRemove(boolean unloadOnRemove) {
        mUnloadOnRemove = unloadOnRemove;
    }

    public boolean isUnloadOnRemove() {
        return mUnloadOnRemove;
    }

    // ==================================================================================
    // Parent
    // ==================================================================================

    @Override
    public SleekCanvas getSleekCanvas() {
        return mSlkCanvas;
    }

    /**
     * Runs the run before the next draw of the canvas, when there is one.
     */
    protected void addPreDrawSafe(SleekCanvas canvas, ISleekAnimRun run) {
        if (canvas != null) canvas.addPreDrawRun(run);
    }

    @Override
    public SleekParent getSleekParent() {
        return mSlkParent;
    }

    public boolean isAddedToParent() {
        return addedToParent;
    }

    @Override
    public void onSleekParentAdd(SleekCanvas canvas, SleekParent parent) {
        // The references are set before the listener runs, so the listener can already reach the
        // canvas and the parent.
        mSlkCanvas = canvas;
        mSlkParent = parent;
        addedToParent = true;
        if (mParentDidAddListener != null) {
            mParentDidAddListener.parentDid(canvas, parent);
        }
    }

    @Override
    public void onSleekParentRemove(SleekCanvas canvas, SleekParent parent) {
        // Unloads only when asked to and only if loaded, before the listener runs.
        if (mUnloadOnRemove && loaded) {
            onSleekUnload();
        }
        // The listener still sees the canvas it is leaving (MenuSearchDialog removes its edit text there).
        if (mParentDidRemoveListener != null) {
            mParentDidRemoveListener.parentDid(canvas, parent);
        }
        // Cleared last, so the unload and the listener above still see the canvas and the parent.
        addedToParent = false;
        mSlkParent = null;
        mSlkCanvas = null;
    }

    public void setParentDidAddListener(ISleekParentDid parentDidAddListener) {
        mParentDidAddListener = parentDidAddListener;
    }

    public void setParentDidRemoveListener(ISleekParentDid parentDidRemoveListener) {
        mParentDidRemoveListener = parentDidRemoveListener;
    }

    /**
     * Removes this sleek from its composite, or from the canvas when it sits there.
     *
     * @param unload also unload it
     */
    public void parentRemove(boolean unload) {
        // Does nothing for a sleek that is not attached.
        if (!addedToParent) {
            return;
        }
        // A composite receives the unload flag; any other SleekParent gets a plain removeSleek, so
        // unload is not passed there. A null parent with a canvas means the sleek sits on the
        // canvas itself.
        if (mSlkParent instanceof SleekBaseComposite) {
            ((SleekBaseComposite) mSlkParent).removeSleek(this, unload);
        } else if (mSlkParent != null) {
            mSlkParent.removeSleek(this);
        } else if (mSlkCanvas != null) {
            mSlkCanvas.removeSleek(this, unload);
        }
    }

    /** The parents of a sleek, nearest first, up to (not including) the canvas. */
    public static ArrayList<SleekParent> getSleekParents(Sleek sleek) {
        // The walk stops at a null parent or at the first holder that is not itself a Sleek; a
        // sleek placed directly on the canvas gives an empty list.
        ArrayList<SleekParent> parents = new ArrayList<>();
        SleekParent parent = sleek.getSleekParent();
        while (parent != null) {
            parents.add(parent);
            parent = (parent instanceof Sleek) ? ((Sleek) parent).getSleekParent() : null;
        }
        return parents;
    }

    /**
     * Sum of the positions of the given parents: the offset from their coordinates to the canvas.
     *
     * @param includeScroll also add the scroll translation of scrolling parents
     * @return {x, y}
     */
    public static float[] getSleekParentsAggregatedPos(ArrayList<SleekParent> parents, boolean includeScroll) {
        // Example: parents at (10, 20) and (5, 5) give {15, 25}; with includeScroll, a scroll of
        // (0, -30) on one of them makes it {15, -5}.
        float[] pos = new float[2];
        for (SleekParent parent : parents) {
            if (parent instanceof Sleek) {
                pos[0] += ((Sleek) parent).getSleekX();
                pos[1] += ((Sleek) parent).getSleekY();
            }
            if (includeScroll && parent instanceof IScrollXY) {
                pos[0] += ((IScrollXY) parent).getScrollX();
                pos[1] += ((IScrollXY) parent).getScrollY();
            }
        }
        return pos;
    }
}
