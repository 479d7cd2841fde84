/*
 * Provides the shared press tracking and click dispatch for canvas buttons, while subclasses only
 * draw. When the base marks the view touchable, the constructor registers four touch callbacks
 * with the touch handler. Down marks the button pressed, and move keeps it pressed only while the
 * touch stays inside. Cancel clears the press, and up clears it and runs the click action if the
 * touch ended inside and the button is enabled. Subclasses can read buttonPressed in drawView to
 * show the pressed look.
 */
package com.soldador.support.sleekcanvas.sleekviews;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.base.SleekBase;
import com.soldador.lib.sleek.touch.ISleekTouchRun;
import com.soldador.lib.sleek.touch.SleekTouchHandler;
import com.soldador.lib.sleek.util.UtilSleekTouch;

public abstract class SleekViewButtonBase extends SleekBase {

    // Protecteds:
    protected boolean buttonPressed = false;
    /**
     * Null until a setter is called; touchUpRun skips the click while it is null.
     */
    protected ISleekTouchRun clickActionRun;

    /**
     * Gates only the click action, so the pressed state still follows touches while disabled.
     */
    protected boolean enabled = true;
    /**
     * Absolute rectangle rebuilt in setSleekBounds each time the position or size changes.
     */
    protected RectF bounds = new RectF();

    // Constructor:
    public SleekViewButtonBase(boolean isRoundView, boolean isScrollingView,
                               boolean isClickable, int touchPriority) {
        super(isRoundView, isScrollingView, isClickable, touchPriority);

        // The touch lambdas below are field initializers, which run once super(...) returns, so
        // they are already set here. When not touchable, no callbacks are registered and
        // buttonPressed changes only through setButtonPressed.
        if(touchable) {
            getTouchHandler().setTouchDownRun(touchDownRun);
            getTouchHandler().setTouchMoveRun(touchMoveRun);
            getTouchHandler().setTouchCancelRun(touchCancelRun);
            getTouchHandler().setTouchUpRun(touchUpRun);
        }
    }

    // ----------------------------------------------------------------------------
    // Public logic
    // ----------------------------------------------------------------------------

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // ----------------------------------------------------------------------------
    // Public SleekView cascading methods
    // ----------------------------------------------------------------------------

    @Override
    public abstract void drawView(Sleek sleek, Canvas canvas, SleekCanvasInfo canvasInfo);

    @Override
    public void setSleekBounds(float sleekX, float sleekY, int sleekW, int sleekH) {
        super.setSleekBounds(sleekX, sleekY, sleekW, sleekH);
        // Reads the fields that super just stored rather than the parameters; for example x=10,
        // y=20, w=100, h=40 gives the rect (10, 20, 110, 60).
        bounds.set(this.sleekX, this.sleekY, this.sleekX + this.sleekW, this.sleekY + this.sleekH);
    }

    // ----------------------------------------------------------------------------
    // Public getters and setters
    // ----------------------------------------------------------------------------

    public void setButtonPressed(boolean buttonPressed) {
        this.buttonPressed = buttonPressed;
    }

    public boolean isButtonPressed() {
        return buttonPressed;
    }

    /**
     * Wraps the plain Runnable so it fits the touch callback, ignoring the touch arguments; it
     * replaces any earlier action.
     */
    public void setClickActionRun(Runnable runnable) {
        this.clickActionRun = (sleek, handler, event, canvasInfo) -> {
            runnable.run();
            return 0;
        };
    }

    public void setClickActionRun(ISleekTouchRun runnable) {
        this.clickActionRun = runnable;
    }

    // ----------------------------------------------------------------------------
    // Touch
    // ----------------------------------------------------------------------------

    private ISleekTouchRun touchDownRun = (sleek, handler, event, canvasInfo) -> {
        setButtonPressed(true);
        return 0;
    };

    private ISleekTouchRun touchMoveRun = (sleek, handler, event, canvasInfo) -> {
        // Dragging out shows the button released and dragging back re-presses it, matching the
        // inside test touchUpRun uses to decide on a click.
        if(UtilSleekTouch.isTouchInside(event, sleek)) {
            setButtonPressed(true);
        } else {
            setButtonPressed(false);
        }
        return 0;
    };

    private ISleekTouchRun touchCancelRun = (sleek, handler, event, canvasInfo) -> {
        setButtonPressed(false);
        return 1;
    };

    private ISleekTouchRun touchUpRun = new ISleekTouchRun() {
        @Override
        public int onTouch(Sleek sleek, SleekTouchHandler handler, MotionEvent event,
                           SleekCanvasInfo canvasInfo) {
            // The press is cleared first in every case, so the button is shown released whether or
            // not the click runs.
            setButtonPressed(false);
            if(UtilSleekTouch.isTouchInside(event, sleek)) {
                // Both checks happen at release time, so disabling the button or clearing the
                // action during a press prevents that click.
                if(clickActionRun != null && enabled) {
                    clickActionRun.onTouch(sleek, handler, event, canvasInfo);
                }
            }
            return 0;
        }
    };

}
