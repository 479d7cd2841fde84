/*
 * Connects a Dialog to the Happening event system. Each show registers a DISMISS listener under
 * the dialog's group, and each dismiss removes that whole group, including listeners that others
 * placed in it. Back presses become events whose results StIPillarBackPressed ranks to decide
 * whether the dialog closes. A main-thread handler blocks the background canvas after a delay, and
 * dismiss unblocks it and redraws it.
 */
package com.soldador.support.pillar;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.soldador.lib.happening.Happening;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.lib.sleek.SleekCanvas;

import java.util.ArrayList;

/**
 * Dialog that takes part in the Happening back stack: a back press is sent as
 * IPillarBackPressed.ON_BACK_PRESSED with the dialog's group ID as sender, and the dialog only
 * closes when no listener consumes it. The DISMISS event with the same sender closes it too.
 * <p/>
 * While shown, an optional background canvas stops drawing after a delay. On dismiss, every
 * Happening listener of the dialog's group is removed.
 */
public class PillarDialog extends Dialog {
    /**
     * Send with the dialog's customGroupId as sender to dismiss it.
     */
    public static final String DISMISS = Happening.getEventName(PillarDialog.class, "dismiss");

    /**
     * Delay before the background canvas stops drawing, when the constructor names none.
     */
    private static final long DEFAULT_BG_CANVAS_PAUSE_DELAY = 500;

    // PROTECTED FIELDS
    /**
     * Group ID of this dialog: sender of its back-press events and group of its listeners.
     */
    protected int customGroupId = Happening.getUniqueCustomGroupId();

    // PRIVATE FIELDS
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SleekCanvas mBgCanvas;
    private long mBgCanvasPauseDelay;
    private Runnable mShowRun;
    private Runnable mDismissRun;
    private View mContentView;
    /**
     * isShowing is checked again when this fires, so a dialog that is already gone never leaves
     * its canvas blocked.
     */
    private final Runnable mPauseBgCanvasRun = () -> {
        if (mBgCanvas != null && isShowing()) {
            mBgCanvas.setBlockDraw(true);
        }
    };

    // CONSTRUCTORS
    public PillarDialog(Context context, int theme, SleekCanvas bgCanvas, Runnable showRun,
                        Runnable dismissRun) {
        this(context, theme, bgCanvas, DEFAULT_BG_CANVAS_PAUSE_DELAY, showRun, dismissRun);
    }

    public PillarDialog(Context context, int theme, SleekCanvas bgCanvas, long bgCanvasPauseDelay,
                        Runnable showRun, Runnable dismissRun) {
        super(context, theme);
        mBgCanvas = bgCanvas;
        mBgCanvasPauseDelay = bgCanvasPauseDelay;
        mShowRun = showRun;
        mDismissRun = dismissRun;
    }

    // PUBLIC STATIC METHODS
    /**
     * A listener (not yet started) that answers back presses from the sender with the handler.
     */
    public static HappeningListener getBackListener(final IPillarBackPressed backPressed,
                                                    int senderId, int... groupIds) {
        // The lambda ignores the payload and returns the handler itself, which is the object
        // StIPillarBackPressed later ranks.
        return new HappeningListener<>(o -> backPressed, IPillarBackPressed.ON_BACK_PRESSED,
                senderId, groupIds);
    }

    // PUBLIC METHODS
    public int getBackStackGroupId() {
        return customGroupId;
    }

    /**
     * Takes effect on the next show().
     */
    public void setBgCanvas(SleekCanvas bgCanvas, long pauseDelayMs) {
        mBgCanvas = bgCanvas;
        mBgCanvasPauseDelay = pauseDelayMs;
    }

    public void setDismissRun(Runnable dismissRun) {
        mDismissRun = dismissRun;
    }

    public void setTouchable(boolean touchable) {
        if (touchable) {
            // With FLAG_NOT_TOUCHABLE, touches pass through to whatever lies behind the window.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    public void setSoftInputMode(int mode) {
        getWindow().setSoftInputMode(mode);
    }

    public void setSoftInputModeResize() {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void setSoftInputModePan() {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public void setSoftInputModeNothing() {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void setContentView(View view) {
        // Kept so that dismiss can tear down a PillarContainer used as the content.
        mContentView = view;
        super.setContentView(view);
    }

    @Override
    public void show() {
        // Listeners are registered on each show, since dismiss() removes the whole group.
        new HappeningListener<>(o -> {
            dismiss();
            return null;
        }, DISMISS, customGroupId, customGroupId).startListening();
        // The DISMISS listener is in place before the dialog appears.
        super.show();
        if (mBgCanvas != null) {
            // Each show posts the delay again, counted from after super.show; dismiss cancels a
            // pending post.
            mHandler.postDelayed(mPauseBgCanvasRun, mBgCanvasPauseDelay);
        }
        if (mShowRun != null) {
            mShowRun.run();
        }
    }

    @Override
    public void dismiss() {
        // Read before super.dismiss changes it, so mDismissRun runs only when this call closed a
        // visible dialog, not on repeated dismisses.
        final boolean wasShowing = isShowing();
        super.dismiss();
        // This also drops back listeners added under customGroupId, so a later show must register
        // them again.
        Happening.removeListeners(customGroupId);
        mHandler.removeCallbacks(mPauseBgCanvasRun);
        if (mBgCanvas != null) {
            // The canvas is unblocked even if the pause never fired, then invalidated so it
            // redraws whatever it skipped while blocked.
            mBgCanvas.setBlockDraw(false);
            mBgCanvas.invalidate();
        }
        // A container shown as content is removed with the dialog, which drops its listeners.
        if (mContentView instanceof PillarContainer) {
            ((PillarContainer) mContentView).removeFromParent();
        }
        if (wasShowing && mDismissRun != null) {
            mDismissRun.run();
        }
    }

    /**
     * Sends the back press to the listeners of this dialog's group; closes the dialog (the
     * default handling) unless the top listener consumed it.
     */
    @Override
    public void onBackPressed() {
        // The payload is null, and the sender is this dialog's group ID.
        final ArrayList<Object> result = Happening.sendEvent(getBackStackGroupId(),
                IPillarBackPressed.ON_BACK_PRESSED, null);
        // Any other outcome falls through to super.onBackPressed. On a cancelable dialog that
        // cancels it, which runs this class's dismiss cleanup.
        if (StIPillarBackPressed.backPressedTopListener(result)
                == StIPillarBackPressed.BACK_PRESSED_TRUE) {
            return;
        }
        super.onBackPressed();
    }
}
