package com.soldador.reader.canvas;

import android.graphics.Canvas;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.contract.ISleekAnimView;
import com.soldador.lib.sleek.contract.ISleekDrawView;

/**
 * One scroll, zoom or out-of-bounds return animation; a newer instance cancels older ones through
 * the shared lastAnimExec timestamp.
 */
public class ZscrollerAnimPos implements ISleekAnimView {

	public static final float NO_ZOOMING = -1f;

	private static final long DEFAULT_DURATION = 800;

	private static final int MIN_TRANSLATE = 10;

	private static final long MIN_DURATION = 500;

	private static final long MAX_DURATION = 1000;

	private static final long OOB_DURATION = 500;

	/**
	 * 800 * 13 / 32 = 325 ms in integer maths.
	 */
	private static final long TIME_CONSTANT_DURATION = 800 * 13 / 32;

	private static final long ZOOM_DURATION = (long) (DEFAULT_DURATION / 2);

	private static final long DRAGGING_DURATION = 30;

	private final Zscroller mainScroller;

	private float startX, goalX;

	private float startY, goalY;

	private final float startScale, goalScale;

	private final ISleekDrawView doneRun;

	private boolean finished = false;

	private final boolean movesX;

	private float amountTransX;

	private boolean checkOOB;

	private final boolean zooming;

	private float amountTransY;

	private float amountScale;

	private boolean OOBhitX = false;

	private boolean OOBhitY = false;

	private final boolean movesY;

	private long duration;

	private long startTs;

	private boolean draggingEvent;

	// The float percent that defines what the current draw percent is, will be
	// a value 0f-1f
	private float percent, percentLinear;

	private long progressTs;

	private boolean zoomOut;

	private float currScale, currTransX, currTransY;

	/**
	 * False if we shouldn't animate, but only change the position without
	 * redraw.
	 */
	private boolean shouldAnimate = true;

	private boolean zoomOutModifTranslate = false;

	private long animExecStartTs;

	/**
	 * -1 means no animation running; the newest animation's start time otherwise.
	 */
	private static long lastAnimExec = -1;

	private static boolean scrollerAnimActive = false;

	// Lock object
	private static final Object lockObject = new Object();

	public static boolean isScrollerAnimActive() {
		return scrollerAnimActive;
	}

	public static void setScrollerAnimActive(boolean pScrollerAnimActive) {
		synchronized (lockObject) {
			scrollerAnimActive = pScrollerAnimActive;
			// Resets the timestamp, so any running animation sees a mismatch and stops on its next
			// tick.
			setLastAnimExec(-1);
		}
	}

	public static long getLastAnimExec() {
		return lastAnimExec;
	}

	public static long setLastAnimExec(long lastAnimExec) {
		synchronized (lockObject) {
			ZscrollerAnimPos.lastAnimExec = lastAnimExec;
			return lastAnimExec;
		}
	}

	/**
	 * Complex animation, we cannot simply send a new custom durations in and
	 * start it again: 1. Set custom goal scaling 2. Set custom goal translation
	 * 
	 * Choose scaling / pivot xy goal depending on the operation
	 */
	public ZscrollerAnimPos(Zscroller pMainScroller, boolean draggingEv, boolean pCheckOOB, float pStartX, float pGoalX, float pStartY,
			float pGoalY, float pStartScale, float pGoalScale, long pDuration, ISleekDrawView pDoneRun) {

		// Mark this as the latest animation execution
		animExecStartTs = setLastAnimExec(System.currentTimeMillis());

		// Save scroller
		mainScroller = pMainScroller;
		draggingEvent = draggingEv;
		checkOOB = pCheckOOB;

		// Init OOB animation
		startX = pStartX;
		goalX = pGoalX;
		amountTransX = goalX - startX;
		currTransX = goalX;
		// An axis that does not move counts as already at its OOB goal, so a one-axis move takes
		// the simple linear path.
		movesX = Math.abs(amountTransX) > 0;
		if (!movesX)
			OOBhitX = true;

		startY = pStartY;
		goalY = pGoalY;
		amountTransY = goalY - startY;
		currTransY = goalY;
		movesY = Math.abs(amountTransY) > 0;
		if (!movesY)
			OOBhitY = true;

		startScale = pStartScale;
		goalScale = pGoalScale;
		amountScale = goalScale - startScale;

		// Zooming is detected by comparing against NO_ZOOMING, so a goal scale of exactly -1
		// cannot be animated.
		zooming = goalScale != NO_ZOOMING;

		/* Define duration */
		duration = pDuration;
		// Travel distance picks the duration here, e.g. 3000px is capped to 1000, then divided by
		// 6 to 166 ms.
		if (!zooming) {
			if (movesX && movesY) {

				// Slow down longest axis
				if (Math.abs(amountTransX) > Math.abs(amountTransY))
					duration = (long) Math.abs(amountTransX);
				else
					duration = (long) Math.abs(amountTransY);
			} else if (movesX)
				duration = (long) Math.abs(amountTransX);
			else if (movesY)
				duration = (long) Math.abs(amountTransY);

			if (checkOOB) {
				if (duration > MAX_DURATION) // Ensure durations under max
					duration = MAX_DURATION;
				else if (duration < MIN_DURATION) // Ensure durations over min
					duration = MIN_DURATION;
			} else if (duration > MAX_DURATION)
				duration = MAX_DURATION;

			// Slow down by amount
			duration /= 6;
		}

		/* Override duration from specific scenarios */
		// Scenario: Moving back from OOB takes a shorter amount of time.
		if (checkOOB)
			duration = TIME_CONSTANT_DURATION;
		else
			duration = 66;
		// Scenario: Scrolling back from zooming takes a long time.
		if (zooming)
			duration = ZOOM_DURATION;
		// Scenario: Dragging outside of the screen takes 30 ms.
		if (draggingEv)
			duration = DRAGGING_DURATION;

		// Runnable when animation is done
		doneRun = pDoneRun;

		// Init start timestamp
		startTs = System.currentTimeMillis();

		// Init zooming
		if (zooming) {
			// Temporarily set the current scroller pos to the goal, making the
			// change of the scale viewport-independent
			mainScroller.setScalePivotXY(goalX, goalY);
			// Moving the start and current position to the goal makes the pivot maths in
			// animTickStart work relative to the goal.
			mainScroller.setStartPos(goalX, goalY);
			mainScroller.setPos(goalX, goalY);

			// Figure out if we will zoom in or zoom out
			zoomOut = amountScale < 0;

			if (zoomOut) {
				// We need to translate to the left pos of the page we're on.
				// Can't use current pos of the scroller since it might have
				// been involved in an OOB move
				goalX = -mainScroller.getLeftPosOfCurrPage();

				// Spread mode on the second page: centre the two-page spread in the canvas.
				if (mainScroller.getCanvasSettings().isScreenLandscapeAndSpreadMode()
						&& mainScroller.getCurrPage().getPageIndex() == 1) {
					// Landscape mode: Page 2 is right beneath
					goalX = (mainScroller.getCanvasWidth() - mainScroller.getContentWidth() * 2) / 2;
				} else if (mainScroller.getCanvasSettings().isScreenLandscapeAndSpreadMode()) {
					int spreadWidth = (int) (mainScroller.getContentWidth() * 2);
					if (mainScroller.getCanvasWidth() > spreadWidth) {
						// Screen is wider than the spread and x is left-aligned, find the middle
						goalX += (mainScroller.getCanvasWidth() - spreadWidth) / 2f;
					}
					// Else, if this is a digital spread we're going to have to move sideways
				} else {
					// Portrait mode: If the screen is wider than the page
					if (mainScroller.getCanvasWidth() > mainScroller.getContentWidth()) {
						// Apply px width offset
						goalX += (mainScroller.getCanvasWidth() - mainScroller.getContentWidth()) / 2;
					}
				}

				// X travel is recomputed from the new page-aligned goal.
				amountTransX = goalX - this.startX;

				// Content no higher than the canvas is centred vertically rather than pinned to
				// the pivot.
				if (mainScroller.getContentHeight() <= mainScroller.getCanvasHeight()) {
					// Center the content
					zoomOutModifTranslate = true;
					goalY = (mainScroller.getCanvasHeight() - mainScroller.getContentHeight()) / 2;
					amountTransY = goalY - this.startY;
				}
			}
		} else if (!zooming && Math.abs(amountTransX) < MIN_TRANSLATE && Math.abs(amountTransY) < MIN_TRANSLATE) {
			// Skip animation if it would be too short
			mainScroller.setPosAbsolute(goalX, goalY);
			// Moves of under 10px on both axes jump straight there and run the done callback now,
			// with null arguments.
			if (doneRun != null)
				doneRun.drawView(null, null, null);
			shouldAnimate = false;
		}

		// Without an explicit content size, duration is -1, which sends percentLinear negative in
		// updatePercent.
		if (!mainScroller.isExplicitSetContentSize()) {
			// Special animation for momentum scrolling, setting
			// scroll.setPosAbsolute will invalidate and animate the canvas
			duration = -1;
		}
	}

	/**
	 * Never use this for zooming. Init new scroller animation, don't set full
	 * parameters regarding OOB, just query the mainScroller for it.
	 * 
	 * @param draggingEv
	 *            Set true if we are in the midst of a dragging event.
	 * @param checkOOB
	 */
	public ZscrollerAnimPos(Zscroller pMainScroller, boolean draggingEv, boolean checkOOB, float pGoalX, float pGoalY, Runnable pDoneRun) {
		this(pMainScroller, draggingEv, checkOOB, pGoalX, pGoalY, NO_ZOOMING, pDoneRun);
	}

	/**
	 * @param pMainScroller
	 * @param draggingEvent
	 *            Set true if we are in the midst of a dragging event.
	 * @param pCheckOOB
	 * @param pGoalX
	 * @param pGoalY
	 * @param pGoalScale
	 *            Optional, set to NO_ZOOMING (-1) for no scaling.
	 * @param pDoneRun
	 */
	public ZscrollerAnimPos(Zscroller pMainScroller, boolean draggingEvent, boolean pCheckOOB, float pGoalX, float pGoalY, float pGoalScale,
			Runnable pDoneRun) {
		// Start position and scale come from the scroller's current state, with the 800 ms default
		// duration.
		this(pMainScroller, draggingEvent, pCheckOOB,
				pMainScroller.getPosLeft(), pGoalX, // <- XX
				pMainScroller.getPosTop(), pGoalY, // <- YY
				pMainScroller.getScaleX(), pGoalScale, // <- S
				DEFAULT_DURATION,
				wrapRunnable(pDoneRun));
	}

	private static ISleekDrawView wrapRunnable(Runnable pRunnable) {
		// A null runnable becomes a no-op, so doneRun is never null here.
		return (sleek, canvas, stf) -> {
			if (pRunnable != null)
				pRunnable.run();
		};
	}

	/**
	 * @return the shouldAnimate
	 */
	public boolean shouldAnimate() {
		return shouldAnimate;
	}

	private void updatePercent() {
		// Ease curve: percent = p^((1-p)^2); at p=0.5 this is 0.5^0.25, about 0.84, so motion is
		// fast early and slows later.
		percentLinear = (float) progressTs / (float) duration;
		// There's a difference between what percentLinear and the real scale
		// would be, essentially eliminating the 1st phase
		percent = (float) Math.pow(percentLinear, (1 - percentLinear) * (1 - percentLinear));
	}

	@Override
	public void animTickStart(Sleek sleek, Canvas canvas, SleekCanvasInfo sdi) {
		// A newer animation has started: end without touching the scroller.
		if (animExecStartTs != getLastAnimExec()) {
			finished = true;
			return;
		}

		// Update current progress
		progressTs = sdi.drawTimestamp - startTs;
		updatePercent();

		if (zooming) {
			/* Zooming */
			if (percent < 1) {
				currScale = startScale + (amountScale * percent);
			} else {
				// Clamps to the exact goal scale so the last frame does not overshoot.
				percentLinear = percent = 1;
				finished = true;
				currScale = goalScale;
			}

			mainScroller.setScale(currScale);

			if (zoomOut) {
				// Only a zoom-out to scale 1 slides to the page-aligned goal; other zoom levels
				// keep the pivot fixed.
				if (goalScale == 1f) {
					// Go to the goal translate
					currTransX = startX + (amountTransX * percent);

					if (zoomOutModifTranslate)
						currTransY = startY + (amountTransY * percent);
					else
						// Zoom out on the scale pivot's given position
						currTransY = mainScroller.getScalePivotY() - (mainScroller.getStartPosY() * currScale) / startScale;

					mainScroller.setPosAbsolute(currTransX, currTransY);
				} else {
					// Zoom out on the scale pivot's given position
					mainScroller.setPosAbsolute(
							mainScroller.getScalePivotX() - (mainScroller.getStartPosX() * currScale) / startScale,
							mainScroller.getScalePivotY() - (mainScroller.getStartPosY() * currScale) / startScale);
				}
			} else {
				// Zoom in on the scale pivot's given position
				mainScroller.setPosAbsolute(
						mainScroller.getScalePivotX() - (mainScroller.getStartPosX() * currScale) / startScale,
						mainScroller.getScalePivotY() - (mainScroller.getStartPosY() * currScale) / startScale);
			}
		} else {
			/* Translation */
			if (movesX && OOBhitX && movesY && OOBhitY
					|| movesX && OOBhitX && !movesY
					|| movesY && OOBhitY && !movesX) {
				// This is the simpler rendering
				if (percent < 1)
				{ 
					if (movesX)
						currTransX = startX + (amountTransX * percent);
					if (movesY)
						currTransY = startY + (amountTransY * percent);
				} else {
					finished = true;
					currTransX = goalX;
					currTransY = goalY;
				}

				mainScroller.setPosAbsolute(currTransX, currTransY);
			} else {
				// This is the non-linear rendering, slows down before it hits
				// the goal
				float overrunFactor = checkOOB ? 5.5f : 6;
				// Exponential decay: at 5.5 or 6 durations exp(-t/d) is under 0.5% of the
				// distance, so the jump to the goal is barely visible.
				if (progressTs <= duration * overrunFactor) {
					if (movesX)
						currTransX = (float) (goalX - (amountTransX * Math.exp((float) -progressTs / (float) duration)));
					if (movesY)
						currTransY = (float) (goalY - (amountTransY * Math.exp((float) -progressTs / (float) duration)));
				} else {
					finished = true;
					// If we draw the last frame, nothing changes, don't
					// do this. This makes dragging outside of the canvas
					// impossible.
					if (!checkOOB) {
						currTransX = goalX;
						currTransY = goalY;
					}
				}

				mainScroller.setPosAbsolute(currTransX, currTransY);
			}
		}
	}

	@Override
	public boolean animTickEnd(Sleek sleek, Canvas canvas, SleekCanvasInfo sdi) {
		// While a translation runs, it keeps asking the scroller whether an axis has crossed its
		// bounds and retargets that axis.
		if (!zooming && !finished && checkOOB) {
			// ---- Check if we hit OOB to the goals ----
			if (!OOBhitX || !OOBhitY) {
				if (movesX && movesY)
				{
					// We've been moving both axis, see if both are OOB and
					// we have from now on only one axis to move
					if (mainScroller.loadGoalTranslateX(false))
						loadOOBgoalX();

					if (mainScroller.loadGoalTranslateY(false))
						loadOOBgoalY();
				} else if (movesX) {
					// X axis gets an OOB and now stops at that
					// position, therefore we simply set new values and
					// reduce the duration to the minimum
					if (mainScroller.loadGoalTranslateX(false)) {
						loadOOBgoalX();
						setShortDuration();
					}
				} else if (movesY) {
					// See above comment
					if (mainScroller.loadGoalTranslateY(false)) {
						loadOOBgoalY();
						setShortDuration();
					}
				}
			}
		}

		// Only end if we are done and no new last exec has occurred
		if (finished && animExecStartTs == getLastAnimExec()) {
			setScrollerAnimActive(false);
			doneRun.drawView(sleek, canvas, sdi);

			// We're done, send invalidate one last time
			sdi.invalidate();

			return true;
		}

		sdi.invalidate();
		return finished;
	}

	/**
	 * Called when the X axis animation hit its OOB goal, it updates the class
	 * values to reflect the smaller animation from that point to the new goal.
	 */
	private void loadOOBgoalX() {
		OOBhitX = true;
		// Restarts the axis from where it is now, so the switch to the bounds goal has no jump.
		startX = currTransX;
		goalX = mainScroller.getGoalTranslateX();
		amountTransX = goalX - startX;
	}

	private void loadOOBgoalY() {
		OOBhitY = true;
		startY = currTransY;
		goalY = mainScroller.getGoalTranslateY();
		amountTransY = goalY - startY;
	}

	/**
	 * Cut the remaining duration to a new place
	 */
	private void setShortDuration() {
		// Moves the time origin to now, so progress restarts at zero for the 500 ms out-of-bounds
		// return.
		startTs += progressTs;
		duration = OOB_DURATION;
	}
}
