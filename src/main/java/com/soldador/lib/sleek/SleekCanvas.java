/*
 * Hosts lightweight elements in a FrameLayout and keeps two priority-sorted lists under one lock.
 * Every pass copies a list to an array first, so callbacks run without the lock held and may add
 * or remove elements. Adds, size changes, scroller swaps and unblocking set a reload flag, which
 * the next auto-loading frame turns into a forced load pass. Without that flag, a frame runs the
 * pass only after the scroller has moved beyond the load padding. Drawing and touch both read the
 * scroller's position and scale at the moment they are used, and hosted native children are drawn
 * and touched only through their elements.
 */
package com.soldador.lib.sleek;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.soldador.lib.sleek.base.SleekBase;
import com.soldador.lib.sleek.base.androidui.SleekNativeView;
import com.soldador.lib.sleek.base.scroller.SleekScrollerBase;
import com.soldador.lib.sleek.contract.ISleekAnimRun;
import com.soldador.lib.sleek.contract.ISleekAnimView;
import com.soldador.lib.sleek.util.UtilSleekTouch;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Android view that holds, lays out, draws, touches and loads sleeks.
 * <p>
 * Two lists, each in priority order (equal priorities in add order, a native view under them):
 * fixed sleeks, drawn in screen coordinates, and scrolled sleeks, drawn through the scroller's
 * position and scale (screen = pos + x * scale). A frame runs the queued pre-draw runs, the anim
 * run, the scroller's anim view around the scrolled sleeks, then the fixed sleeks on top, then the
 * draw tasks.
 * Touches go to the fixed sleeks from the top down, then to the scroller and the scrolled sleeks;
 * the sleek that takes a down gets the rest of the gesture. Native views are hosted as children of
 * this ViewGroup, drawn and touched through the sleeks that host them, in the sleeks' order.
 */
public class SleekCanvas extends FrameLayout implements SleekParent {

    /** Info of the current frame; width and height follow the view size. */
    public SleekCanvasInfo drawInfo = new SleekCanvasInfo();
    /** Lock that subclasses take around size changes. */
    protected final Object canvasLockObj = new Object();

    /**
     * Guards both sleek lists; readers copy them through snapshot under it and iterate the copy
     * after the lock is released.
     */
    private final Object mListLock = new Object();
    private final ArrayList<Sleek> mSleeksFixed = new ArrayList<>();
    private final ArrayList<Sleek> mSleeksScrolled = new ArrayList<>();
    /**
     * Guarded by its own monitor rather than mListLock; each frame drains it in one
     * copy-and-clear.
     */
    private final ArrayList<ISleekAnimRun> mPreDrawRuns = new ArrayList<>();

    private SleekCanvasScroller mScroller;
    /**
     * Never null: the setter maps null to NO_ANIMATION, and the frame resets it to that once the
     * view reports its end.
     */
    private ISleekAnimView mScrollerAnimView = ISleekAnimView.NO_ANIMATION;
    /**
     * One-shot: the frame clears it before running it, so a run that sets a new one leaves it for
     * the following frame.
     */
    private ISleekAnimRun mAnimRun;

    private int mActivityId;
    private int mUiParentId;
    /**
     * Starts at 0, so the first getDrawPrioNext returns 1; being atomic, any thread may take a
     * number.
     */
    private final AtomicInteger mDrawPrio = new AtomicInteger(0);

    private int mWidthLoadPadding = 0;
    private int mHeightLoadPadding = 0;
    /**
     * Set by adds of loadable sleeks, size changes, scroller swaps and unblocking; the next
     * auto-loading frame passes it as force, and the pass clears it.
     */
    private boolean mReloadOnDraw = false;
    /**
     * Scroller position at the last load pass that actually ran; a non-forced pass is skipped
     * until either axis has moved beyond its padding.
     */
    private float mLastLoadPosLeft = 0f;
    private float mLastLoadPosTop = 0f;

    private boolean mBlockDraw = false;
    private boolean mBlockRequestFocus = false;
    private Runnable mWindowDetachListener;

    /**
     * The sleek that took the current gesture's down. It is cleared on removal of that sleek, on a
     * scroller cancel, when it refuses an event, and at the gesture's end.
     */
    private Sleek mTouchSleek;
    /** The current gesture was taken by a fixed sleek: the scroller stays out of it. */
    private boolean mFixedGesture = false;
    private final Matrix mTouchMatrix = new Matrix();

    public SleekCanvas(Context context) {
        this(context, 0);
    }

    public SleekCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A canvas inflated from XML starts with activity and ui parent ids of 0.
        init(0, 0);
    }

    /** The ui parent id starts as the activity id. */
    public SleekCanvas(Context context, int activityId) {
        this(context, activityId, activityId);
    }

    public SleekCanvas(Context context, int activityId, int uiParentId) {
        super(context);
        init(activityId, uiParentId);
    }

    private void init(int activityId, int uiParentId) {
        mActivityId = activityId;
        mUiParentId = uiParentId;
        // A FrameLayout skips onDraw by default; this turns drawing back on so the sleeks are
        // drawn.
        setWillNotDraw(false);
        // Focusable so that a touch on the canvas can take the focus from a native input.
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Every canvas gets a scroller here, so mScroller is never null after construction.
        setSleekScroller(new SleekScrollerBase(true));
    }

    // ==================================================================================
    // Ids
    // ==================================================================================

    public int getActivityId() {
        return mActivityId;
    }

    public int getUiParentId() {
        return mUiParentId;
    }

    public void setUiParentId(int uiParentId) {
        mUiParentId = uiParentId;
    }

    /** Priorities handed out in increasing order, so later sleeks draw above earlier ones. */
    public int getDrawPrioNext() {
        // Pre-increment, so successive calls return 1, 2, 3 and so on.
        return mDrawPrio.incrementAndGet();
    }

    // ==================================================================================
    // Sleeks
    // ==================================================================================

    /**
     * Adds a sleek to the fixed or scrolled list (by its isSleekFixedPosition), attaches it, lays
     * it out when the canvas has a size, and loads it when it asks to be loaded on add.
     */
    @Override
    public void addSleek(Sleek sleek) {
        synchronized (mListLock) {
            ArrayList<Sleek> list = sleek.isSleekFixedPosition() ? mSleeksFixed : mSleeksScrolled;
            int index = list.size();
            // A native view goes under the sleeks of its priority: bars and banners lie over content.
            int prio = sleek.getSleekPriority() - (sleek instanceof SleekNativeView ? 1 : 0);
            // Walks back from the end past every strictly higher priority, so equal priorities
            // keep their add order. Example: for list priorities [1, 3, 3, 5], a new sleek of 3
            // stops at index 3, after both 3s. A native view of 3 compares as 2 and stops at index
            // 1, under them.
            while (index > 0 && list.get(index - 1).getSleekPriority() > prio) {
                index--;
            }
            list.add(index, sleek);
        }
        // Callbacks run after the lock is released, so the sleek's own work never holds up other
        // threads that use the lists.
        sleek.onSleekParentAdd(this, null);
        // An unsized canvas skips this step; onSizeChanged resizes every listed sleek once a size
        // arrives.
        if (drawInfo.width > 0 || drawInfo.height > 0) {
            sleek.onSleekCanvasResize(drawInfo);
        }
        if (!sleek.isSleekLoaded()) {
            // A load-on-add sleek loads now even when it lies outside the visible area. Other
            // loadable sleeks wait for the forced pass of the next auto-loading frame.
            if (sleek instanceof SleekBase && ((SleekBase) sleek).isLoadOnAdd()) {
                sleek.onSleekLoad(drawInfo);
            } else if (sleek.isSleekLoadable()) {
                mReloadOnDraw = true;
            }
        }
        invalidateSafe();
    }

    @Override
    public void removeSleek(Sleek sleek) {
        removeSleek(sleek, false);
    }

    /** @param unload also unload the sleek */
    public void removeSleek(Sleek sleek, boolean unload) {
        boolean removed;
        synchronized (mListLock) {
            // The non-short-circuit | always tries both lists; removed is true if either list held
            // the sleek.
            removed = mSleeksFixed.remove(sleek) | mSleeksScrolled.remove(sleek);
        }
        if (!removed) {
            // A sleek this canvas does not hold gets no callbacks.
            return;
        }
        if (mTouchSleek == sleek) {
            // Dropping the holder keeps the rest of the gesture away from the removed sleek.
            mTouchSleek = null;
        }
        sleek.onSleekParentRemove(this, null);
        if (unload && sleek.isSleekLoaded()) {
            sleek.onSleekUnload();
        }
        invalidateSafe();
    }

    /** @param fixedList true empties the fixed list, false the scrolled one */
    public void removeAllSleek(boolean fixedList) {
        // Iterates a copy, because removeSleek changes the list being emptied.
        for (Sleek sleek : snapshot(fixedList ? mSleeksFixed : mSleeksScrolled)) {
            removeSleek(sleek, false);
        }
    }

    private Sleek[] snapshot(ArrayList<Sleek> list) {
        synchronized (mListLock) {
            return list.toArray(new Sleek[0]);
        }
    }

    // ==================================================================================
    // Loading
    // ==================================================================================

    /** Loads one sleek now. */
    public void loadSleek(Sleek sleek) {
        if (!sleek.isSleekLoaded()) {
            // Loads even a sleek outside the visible area or one that is not loadable. A later
            // pass may still unload a loadable sleek that is out of range.
            sleek.onSleekLoad(drawInfo);
        }
    }

    /** A load/unload pass over both lists now. */
    public void reloadAllSleek() {
        loadAndUnloadSleekLists(true);
    }

    /**
     * Loads the loadable sleeks within the visible area plus the load paddings and unloads the
     * others. Fixed sleeks are checked against the screen, scrolled ones against the area the
     * scroller shows.
     *
     * @param force run even if the view moved less than the load padding since the last pass
     */
    public void loadAndUnloadSleekLists(boolean force) {
        // Example: with a width padding of 100, moving posLeft from 0 to -80 with top unchanged
        // skips the pass; moving it to -120 runs the pass.
        float posLeft = mScroller.getPosLeft();
        float posTop = mScroller.getPosTop();
        if (!force && Math.abs(posLeft - mLastLoadPosLeft) <= mWidthLoadPadding
                && Math.abs(posTop - mLastLoadPosTop) <= mHeightLoadPadding) {
            return;
        }
        // The position is recorded only when the pass runs, so the padding is measured from the
        // last real pass rather than the last frame.
        mReloadOnDraw = false;
        mLastLoadPosLeft = posLeft;
        mLastLoadPosTop = posTop;

        int width = drawInfo.width;
        int height = drawInfo.height;
        // Fixed sleeks use screen pixels, so their area is the view itself.
        loadAndUnload(snapshot(mSleeksFixed), 0f, 0f, width, height);

        float scaleX = mScroller.getScaleX();
        float scaleY = mScroller.getScaleY();
        // Inverts screen = pos + x * scale for the visible screen. Example: posLeft -200, scaleX 2
        // and width 1080 give an area from x 100 to x 640.
        loadAndUnload(snapshot(mSleeksScrolled),
                -posLeft / scaleX, -posTop / scaleY, width / scaleX, height / scaleY);
    }

    private void loadAndUnload(Sleek[] sleeks, float areaX, float areaY, float areaW, float areaH) {
        for (Sleek sleek : sleeks) {
            // The pass neither loads nor unloads a sleek that is not loadable.
            if (!sleek.isSleekLoadable()) {
                continue;
            }
            // A sleek is out of range only when it lies wholly beyond the padded area on some
            // side; a sleek that just touches the padded edge counts as in range.
            if ((sleek.getSleekX() + sleek.getSleekW() < areaX - mWidthLoadPadding)
                    || (sleek.getSleekX() > areaX + areaW + mWidthLoadPadding)
                    || (sleek.getSleekY() + sleek.getSleekH() < areaY - mHeightLoadPadding)
                    || (sleek.getSleekY() > areaY + areaH + mHeightLoadPadding)) {
                if (sleek.isSleekLoaded()) {
                    sleek.onSleekUnload();
                }
            } else if (!sleek.isSleekLoaded()) {
                sleek.onSleekLoad(drawInfo);
            }
        }
    }

    /** Unloads every loaded loadable sleek of both lists. */
    public void forceUnloadAllSleek() {
        for (Sleek sleek : snapshot(mSleeksFixed)) {
            // A sleek that is loaded but not loadable, such as one loaded on add or through
            // loadSleek, stays loaded.
            if (sleek.isSleekLoadable() && sleek.isSleekLoaded()) {
                sleek.onSleekUnload();
            }
        }
        for (Sleek sleek : snapshot(mSleeksScrolled)) {
            if (sleek.isSleekLoadable() && sleek.isSleekLoaded()) {
                sleek.onSleekUnload();
            }
        }
    }

    /** Pixels beyond the visible width within which sleeks stay loaded. */
    public void setWidthLoadPadding(int widthLoadPadding) {
        // Also sets how far the scroller must move horizontally before a non-forced load pass runs
        // again.
        mWidthLoadPadding = widthLoadPadding;
    }

    public int getWidthLoadPadding() {
        return mWidthLoadPadding;
    }

    public void setHeightLoadPadding(int heightLoadPadding) {
        mHeightLoadPadding = heightLoadPadding;
    }

    public int getHeightLoadPadding() {
        return mHeightLoadPadding;
    }

    // ==================================================================================
    // Scroller
    // ==================================================================================

    public void setSleekScroller(SleekCanvasScroller scroller) {
        mScroller = scroller;
        scroller.setSleekCanvas(this);
        // On an unsized canvas, onSizeChanged later hands the size to whichever scroller is set at
        // that time.
        if (drawInfo.width > 0 || drawInfo.height > 0) {
            scroller.onSleekCanvasSizeChanged(drawInfo);
            reloadScrollEdges();
        }
        mReloadOnDraw = true;
        invalidateSafe();
    }

    public SleekCanvasScroller getSleekScroller() {
        return mScroller;
    }

    /** Anim view wrapped around the drawing of the scrolled sleeks; null stops it. */
    public void setScrollerAnimView(ISleekAnimView scrollerAnimView) {
        // Mapping null to NO_ANIMATION keeps the field non-null, so onDraw can call it without a
        // check.
        mScrollerAnimView = (scrollerAnimView == null) ? ISleekAnimView.NO_ANIMATION : scrollerAnimView;
        invalidateSafe();
    }

    /** Gives the scroller the right and bottom edges of the scrolled sleeks. */
    public void reloadScrollEdges() {
        // Starting from 0 keeps the edges from going negative; an empty list gives edges of 0 and
        // 0.
        float right = 0f;
        float bottom = 0f;
        for (Sleek sleek : snapshot(mSleeksScrolled)) {
            right = Math.max(right, sleek.getSleekX() + sleek.getSleekW());
            bottom = Math.max(bottom, sleek.getSleekY() + sleek.getSleekH());
        }
        mScroller.setRightScrollEdge(right);
        mScroller.setBottomScrollEdge(bottom);
    }

    // ==================================================================================
    // Size
    // ==================================================================================

    /**
     * Inside a parent that doesn't bound the height (a ScrollView), a canvas takes the height its
     * layout params give, since it has no content height of its own to measure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Example: inside a ScrollView with a layout height of 600 px, the spec becomes EXACTLY
        // 600. MATCH_PARENT and WRAP_CONTENT are negative constants, so they keep the unspecified
        // spec.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED && lp != null && lp.height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Takes the new size into {@link #drawInfo}, tells the scroller, resizes every sleek (fixed
     * ones first, each list in order) and plans a load pass.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Held while the size is stored and the sleeks are resized, so subclasses that take the
        // same lock never run between these steps.
        synchronized (canvasLockObj) {
            drawInfo.width = w;
            drawInfo.height = h;
            // The scroller gets the new size before the sleeks are resized and the edges are
            // recomputed.
            mScroller.onSleekCanvasSizeChanged(drawInfo);
            for (Sleek sleek : snapshot(mSleeksFixed)) {
                sleek.onSleekCanvasResize(drawInfo);
            }
            for (Sleek sleek : snapshot(mSleeksScrolled)) {
                sleek.onSleekCanvasResize(drawInfo);
            }
            // Resized sleeks may have new bounds, so the scroll edges are computed again from
            // them.
            reloadScrollEdges();
            mReloadOnDraw = true;
        }
        // A plain invalidate is enough, since size changes arrive on the UI thread.
        invalidate();
    }

    // ==================================================================================
    // Draw
    // ==================================================================================

    /** Queues a run for the start of the next frame (so lists change outside of drawing). */
    public void addPreDrawRun(ISleekAnimRun run) {
        synchronized (mPreDrawRuns) {
            // May be called from any thread; invalidateSafe then asks for the frame that runs the
            // queued work.
            mPreDrawRuns.add(run);
        }
        invalidateSafe();
    }

    public void addPreDrawRun(final Runnable run) {
        // Adapts a Runnable by ignoring the frame info it is handed.
        addPreDrawRun(info -> run.run());
    }

    /** Run once in the next frame, after the pre-draw runs, with the scroller values filled in; null drops it. */
    public void setAnimRun(ISleekAnimRun animRun) {
        mAnimRun = animRun;
        if (animRun != null) {
            invalidateSafe();
        }
    }

    /** While blocked the canvas draws nothing (and runs nothing of its frame). */
    public void setBlockDraw(boolean blockDraw) {
        mBlockDraw = blockDraw;
        // Blocking asks for no frame. Unblocking plans a forced load pass and asks for a frame.
        if (!blockDraw) {
            mReloadOnDraw = true;
            invalidateSafe();
        }
    }

    /** invalidate on the UI thread, postInvalidate elsewhere. */
    public void invalidateSafe() {
        // Comparing loopers tells whether the caller runs on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A blocked frame leaves the queued pre-draw runs and the anim run in place for the first
        // unblocked frame.
        if (mBlockDraw) {
            return;
        }
        SleekCanvasInfo info = drawInfo;
        info.drawTimestamp = System.currentTimeMillis();
        // Filled before the runs, so they see the scroller state at the start of this frame.
        fillScrollerInfo(info);

        ISleekAnimRun[] preDrawRuns;
        synchronized (mPreDrawRuns) {
            // Copy and clear happen under the lock. Runs queued while these execute wait for the
            // next frame, which the check at the end asks for.
            preDrawRuns = mPreDrawRuns.toArray(new ISleekAnimRun[0]);
            mPreDrawRuns.clear();
        }
        for (ISleekAnimRun run : preDrawRuns) {
            run.run(info);
        }
        ISleekAnimRun animRun = mAnimRun;
        if (animRun != null) {
            // Cleared before it runs, so an anim run set from inside the run is kept for the next
            // frame.
            mAnimRun = null;
            animRun.run(info);
        }

        // Scrolled sleeks, through the scroller's anim view, position and scale.
        ISleekAnimView scrollerAnimView = mScrollerAnimView;
        scrollerAnimView.animTickStart(null, canvas, info);
        // Filled again, so the translate below uses the position left by the pre-draw runs, the
        // anim run and animTickStart.
        fillScrollerInfo(info);
        if (mScroller.isAutoLoading()) {
            // mReloadOnDraw decides whether the pass is forced; otherwise it runs only when the
            // scroller has moved past the paddings.
            loadAndUnloadSleekLists(mReloadOnDraw);
        }
        canvas.save();
        // Translating and then scaling maps a sleek's x to pos + x * scale. Example: pos 50 and
        // scale 2 put x 10 at screen 70.
        canvas.translate(info.scrollerPosLeft, info.scrollerPosTop);
        canvas.scale(info.scrollerScaleX, info.scrollerScaleY);
        for (Sleek sleek : snapshot(mSleeksScrolled)) {
            if (sleek.isSleekReadyToDraw()) {
                sleek.onSleekDraw(canvas, info);
            }
        }
        // A true result from animTickEnd ends the anim view. It is reset only if no other view was
        // set during the frame.
        if (scrollerAnimView.animTickEnd(null, canvas, info) && mScrollerAnimView == scrollerAnimView) {
            mScrollerAnimView = ISleekAnimView.NO_ANIMATION;
        }
        // Restored before the fixed sleeks, so they draw without the scroller's transform.
        canvas.restore();

        // Fixed sleeks on top, in screen coordinates.
        for (Sleek sleek : snapshot(mSleeksFixed)) {
            // Drawn after the restore, so they lie in screen coordinates above every scrolled
            // sleek, lowest priority first.
            if (sleek.isSleekReadyToDraw()) {
                sleek.onSleekDraw(canvas, info);
            }
        }

        info.runAllDrawTasks(canvas);

        boolean morePreDrawRuns;
        synchronized (mPreDrawRuns) {
            morePreDrawRuns = !mPreDrawRuns.isEmpty();
        }
        // Asks for another frame while the info wants one, while pre-draw runs were queued during
        // this frame, or while a new anim run is pending.
        if (info.shouldInvalidate() || morePreDrawRuns || mAnimRun != null) {
            invalidate();
        }
    }

    /** Hosted views are drawn by their sleeks, in the sleeks' order ({@link #drawHostedView}). */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Drawing nothing here keeps children out of the normal child pass; they are drawn when
        // their sleek calls drawHostedView.
        return false;
    }

    /** Draws a hosted view at its place; the canvas must be in this view's coordinates. */
    public void drawHostedView(Canvas canvas, View child) {
        // Calls FrameLayout's own drawChild, which the override above would otherwise block.
        super.drawChild(canvas, child, getDrawingTime());
    }

    private void fillScrollerInfo(SleekCanvasInfo info) {
        SleekCanvasScroller scroller = mScroller;
        info.scrollerPosLeft = scroller.getPosLeft();
        info.scrollerPosTop = scroller.getPosTop();
        info.scrollerScaleX = scroller.getScaleX();
        info.scrollerScaleY = scroller.getScaleY();
        info.scrollerMarginLeft = scroller.getMarginLeft();
        info.scrollerMarginTop = scroller.getMarginTop();
        info.scrollerMarginRight = scroller.getMarginRight();
        info.scrollerMarginBottom = scroller.getMarginBottom();
    }

    // ==================================================================================
    // Touch
    // ==================================================================================

    /** Every touch goes through the sleeks: hosted views get theirs from the sleeks that host them. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepting every event routes it to onTouchEvent, so children never receive touches
        // directly.
        return true;
    }

    /**
     * A down goes to the touchable fixed sleeks from the highest priority down; the first that
     * takes it gets the whole gesture. Otherwise every event goes to the scroller first: when it
     * takes the event (dragging) the scrolled sleek holding the gesture gets a cancel and is let go;
     * when it does not, a down goes to the touchable scrolled sleeks from the highest priority down
     * (in scrolled coordinates) and later events to the one that took it. On the end of a gesture
     * the canvas takes the focus from a native view unless {@link #setBlockRequestFocus()} was
     * called during it. Fixed sleeks that are not ready to draw (hidden) take no touches.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        SleekCanvasInfo info = drawInfo;
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            // Each down starts a new gesture and forgets the previous holder.
            mTouchSleek = null;
            mFixedGesture = false;
            Sleek[] fixed = snapshot(mSleeksFixed);
            // Walks from the end of the list: the highest priority, and among equals the latest
            // added, is offered the down first.
            for (int i = fixed.length - 1; i >= 0; i--) {
                Sleek sleek = fixed[i];
                // Fixed sleeks that are not ready to draw are skipped; scrolled sleeks are not
                // checked for readiness.
                if (sleek.isSleekTouchable() && sleek.isSleekReadyToDraw() && sleek.onSleekTouchEvent(event, info)) {
                    mTouchSleek = sleek;
                    mFixedGesture = true;
                    break;
                }
            }
        } else if (mFixedGesture) {
            // A fixed holder that refuses an event loses the rest of the gesture. The gesture
            // stays fixed, so the scroller still receives none of it.
            if (mTouchSleek != null && !mTouchSleek.onSleekTouchEvent(event, info)) {
                mTouchSleek = null;
            }
        }

        if (!mFixedGesture) {
            // In a non-fixed gesture the scroller sees every event, the down included, before any
            // scrolled sleek.
            if (mScroller.onSleekTouchEvent(event, info)) {
                if (mTouchSleek != null) {
                    // The holder gets the same event relabelled as a cancel, and the action is
                    // then restored so the caller's event is unchanged.
                    int orgAction = event.getAction();
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    dispatchScrolled(mTouchSleek, event, info);
                    event.setAction(orgAction);
                    mTouchSleek = null;
                }
            } else if (action == MotionEvent.ACTION_DOWN) {
                Sleek[] scrolled = snapshot(mSleeksScrolled);
                for (int i = scrolled.length - 1; i >= 0; i--) {
                    Sleek sleek = scrolled[i];
                    // dispatchScrolled shifts the position into each sleek's scrolled coordinates.
                    if (sleek.isSleekTouchable() && dispatchScrolled(sleek, event, info)) {
                        mTouchSleek = sleek;
                        break;
                    }
                }
            } else if (mTouchSleek != null && !dispatchScrolled(mTouchSleek, event, info)) {
                mTouchSleek = null;
            }
        }

        // The holder is cleared at every gesture end, but the focus is handled only on ACTION_UP,
        // not on a cancel.
        if (UtilSleekTouch.isTouchUp(event)) {
            mTouchSleek = null;
            if (action == MotionEvent.ACTION_UP) {
                // The block lasts for one gesture: this up clears it instead of moving the focus.
                if (mBlockRequestFocus) {
                    mBlockRequestFocus = false;
                } else {
                    View focused = findFocus();
                    // Nothing changes when no view holds the focus or when the canvas itself holds
                    // it.
                    if (focused != null && focused != this) {
                        clearNativeFocusView();
                    }
                }
            }
        }
        // Touch runs change what is drawn (pressed states) without asking for a frame.
        invalidate();
        // Returning true for every event, the down included, keeps the gesture coming to the
        // canvas even when no sleek takes it.
        return true;
    }

    /** Hands an event to a scrolled sleek in scrolled coordinates. */
    private boolean dispatchScrolled(Sleek sleek, MotionEvent event, SleekCanvasInfo info) {
        float posLeft = mScroller.getPosLeft();
        float posTop = mScroller.getPosTop();
        float scaleX = mScroller.getScaleX();
        float scaleY = mScroller.getScaleY();
        // Unscaled path: the event is shifted in place and shifted back afterwards, with no copy.
        if (scaleX == 1f && scaleY == 1f) {
            // Example: with posLeft -300, a touch at screen x 100 reaches the sleek at x 400.
            event.offsetLocation(-posLeft, -posTop);
            boolean ret = sleek.onSleekTouchEvent(event, info);
            event.offsetLocation(posLeft, posTop);
            return ret;
        }
        // Scaled path: a copy is transformed and then recycled, so the caller's event keeps its
        // screen coordinates.
        MotionEvent scrolledEvent = MotionEvent.obtain(event);
        mTouchMatrix.setTranslate(-posLeft, -posTop);
        // Reverses the drawing transform: subtract pos, then divide by scale. Example: pos 50 and
        // scale 2 map screen 70 back to 10.
        mTouchMatrix.postScale(1f / scaleX, 1f / scaleY);
        scrolledEvent.transform(mTouchMatrix);
        boolean ret = sleek.onSleekTouchEvent(scrolledEvent, info);
        scrolledEvent.recycle();
        return ret;
    }

    // ==================================================================================
    // Native views and focus
    // ==================================================================================

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A missing input method service leaves this method with nothing to do.
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /** Takes the focus from the native view holding it and hides the keyboard. */
    public void clearNativeFocusView() {
        View focused = findFocus();
        if (focused != null && focused != this) {
            // Only a view other than the canvas loses its focus here.
            focused.clearFocus();
        }
        // Succeeds because init made the canvas focusable in touch mode, so the focus lands on the
        // canvas instead of returning to an input.
        requestFocus();
        hideKeyboard();
    }

    /** Keeps the focus where it is at the end of the current gesture (a native input was just focused). */
    public void setBlockRequestFocus() {
        // Cleared at the next ACTION_UP, so it never outlasts one gesture.
        mBlockRequestFocus = true;
    }

    /** Run when the canvas is detached from its window. */
    public void setWindowDetachListener(Runnable windowDetachListener) {
        mWindowDetachListener = windowDetachListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mWindowDetachListener != null) {
            // No listener means detaching runs nothing extra.
            mWindowDetachListener.run();
        }
    }
}
