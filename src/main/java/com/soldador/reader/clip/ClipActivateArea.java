/*
 * Runs a full-canvas overlay that lets the user place and resize a clip rectangle by dragging or
 * pinching. When the user confirms, it converts the rectangle into fractions of a reader page and
 * opens the clip dialog. A transparent background area fills the canvas and receives every touch.
 * Its callbacks keep the shared drag state (mode plus the selection's starting bounds) and forward
 * the finger movement to the select area. Touches reach these callbacks only while active;
 * deactivating removes the selection and restores the reader menu state saved on activation.
 */
package com.soldador.reader.clip;

import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.soldador.global.stpo.Ton;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.util.UtilSleekMath;
import com.soldador.lib.sleek.util.UtilSleekTouch;
import com.soldador.main.R;
import com.soldador.reader.canvas.Zcanvas;
import com.soldador.reader.clip.control.ClipControlDialog;
import com.soldador.reader.page.ReaderPage;
import com.soldador.segment.io.StSegment;
import com.soldador.support.app.resources.AppPx;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.log.StLog;
import com.soldador.ui.main.StMainStyle;

public class ClipActivateArea extends SleekBaseComposite {
	
	/**
	 * Extra border around the selection; a tap released inside this enlarged box does not close
	 * the selection.
	 */
	static final int 			TAP_OUTSIDE_MARGIN 				= StMainStyle.DIP_50;

	/**
	 * DRAGGING_FALSE means no drag is running; any other mode is passed unchanged to the select
	 * area.
	 */
	static final int 			DRAGGING_FALSE 					= -1;
	static final int			DRAGGING_AREA 					= 0;
	static final int 			DRAGGING_NW 					= 1;
	static final int 			DRAGGING_NE 					= 2;
	static final int 			DRAGGING_SE 					= 3;
	static final int 			DRAGGING_SW 					= 4;
	/**
	 * Fractions of the page size: 1F is the full page, and 0.01F is the smallest width or height a
	 * clip may get.
	 */
	private static final float 	PERCENT_ZERO 					= 0F;
	private static final float 	PERCENT_HUNDRED 				= 1F;
	private static final float 	PERCENT_DIMENSION_MIN_VALUE 	= 0.01F;
	/**
	 * Default selection size in pixels, centered on the activation point each time the selection
	 * is shown.
	 */
	static final int 			SELECT_AREA_DEFAULT_WIDTH 		= AppPx.fromDip(240);
	static final int 			SELECT_AREA_DEFAULT_HEIGHT 		= AppPx.fromDip(240);
	static final int 			SELECT_AREA_MIN_WIDTH 			= AppPx.fromDip(50);
	static final int 			SELECT_AREA_MIN_HEIGHT 			= AppPx.fromDip(50);
	
	private Zcanvas 			mZcanvas;
	private ClipSelectArea 		mSelectArea;
	private SleekColorArea 		bgArea;
	private boolean 			shouldShowReaderMenu 			= false;

	
	private boolean 			mActive 						= false;
	/**
	 * Snapshot of the selection bounds when a drag starts; every move applies the total finger
	 * offset to this snapshot instead of adding small steps.
	 */
	private int 				mDraggingMode 					= DRAGGING_FALSE;
	private float 				dragStartX;
	private float 				dragStartY;
	private int 				dragStartW;
	private int 				dragStartH;
	
	/**
	 * Mode and snapshot for the second pinch finger, kept apart from the first finger's state.
	 */
	private int 				pinchDraggingMode 				= DRAGGING_FALSE;
	private float 				pinchDragStartX;
	private float 				pinchDragStartY;
	private int 				pinchDragStartW;
	private int 				pinchDragStartH;
	
	/**
	 * forceDragged blocks the normal touch-down and any pinch start until touch up.
	 * pinchEventFinished stays true after a pinch until that up, so the same gesture cannot start
	 * a second pinch or close the selection as a tap.
	 */
	private boolean 			forceDragged 					= false;
	private boolean 			pinchEvent 						= false;
	private boolean 			pinchEventFinished 				= false;
	/**
	 * Pointer indices, ordered so that pinchOne is the finger that was higher on screen at pinch
	 * start.
	 */
	private int 				pinchOneIndex;
	private int 				pinchTwoIndex;
	private float 				pinchStartOneX;
	private float 				pinchStartOneY;
	private float 				pinchStartTwoX;
	private float 				pinchStartTwoY;
	
	
	
	// Constructors
	//
	public ClipActivateArea(Zcanvas zcanvas) {
		super(true, 2);
		
		mZcanvas = zcanvas;
		mSelectArea = new ClipSelectArea(this);
		// Transparent layer that only exists to catch touches across the canvas.
		bgArea = new SleekColorArea(Color.TRANSPARENT, false, false, true, false, 0);
		// Only the size matters here; showSelectArea sets the position when the area is activated.
		mSelectArea.setSleekBounds(0F, 0F, SELECT_AREA_DEFAULT_WIDTH, SELECT_AREA_DEFAULT_HEIGHT);
		
		initBgAreaTouchHandler();
		// Only the background is added now; the select area is added on activation and removed on
		// deactivation.
		addSleek(bgArea);
	}
	//
	// Constructors

	

	void showAddClipDialog(final SleekCanvasInfo sci, final int clipType) {
		// Hides the selection and restores the menu first; the selection's bounds are still read
		// below.
		setActive(false, 0F, 0F);
		
		// Canvas start point, unscaled
		float canvasLeft = UtilSleekMath.roundFloat(-sci.scrollerPosLeft / sci.scrollerScaleX);
		
		// Select area position and size, unscaled
		float selectX = mSelectArea.getSleekX() / sci.scrollerScaleX;
		// Width is unscaled with the X scale and height with the Y scale.
		float areaW = mSelectArea.getSleekW() / sci.scrollerScaleX;
		float areaH = mSelectArea.getSleekH() / sci.scrollerScaleY;
		// 2 lets a clip on the left page of a spread reach across both pages; other cases lower it
		// to 1 below.
		float maxAreaW = 2F;
		float halfAreaW = areaW / 2F;
		
		// Find out which page the select area is located on
		float pagePos = mZcanvas.getCanvasSettings().isScreenLandscapeAndSpreadMode()
				? canvasLeft + selectX
				: canvasLeft + selectX + halfAreaW;
		// In spread mode the selection's left edge picks the page; otherwise its horizontal center
		// does.
		int pageNumber = mZcanvas.getPageHolder().getPageNumberFromPos(pagePos, 1);
		ReaderPage readerPage = mZcanvas.getPageHolder().getReaderPage(pageNumber);
		
		// On a right spread page, use the page under the center of the select area instead
		if(mZcanvas.getCanvasSettings().isScreenLandscapeAndSpreadMode() && readerPage.getPageIndex() % 2 != 0) {
			int centerPageNumber = mZcanvas.getPageHolder().getPageNumberFromPos(canvasLeft + selectX + halfAreaW, 1);
			readerPage = mZcanvas.getPageHolder().getReaderPage(centerPageNumber);
		}
		
		// Position relative to the page
		float areaX = selectX + (canvasLeft - readerPage.getSleekX());
		// No page offset is subtracted here, so y is measured from the canvas top plus the
		// vertical scroll.
		float areaY = mSelectArea.getSleekY() / sci.scrollerScaleY
				+ UtilSleekMath.roundFloat(-sci.scrollerPosTop / sci.scrollerScaleY);
		
		// Convert to fractions of the page size
		int pageW = readerPage.getSleekW();
		int pageH = readerPage.getSleekH();
		// For example, areaX 100 on an 800-wide page gives 0.125.
		float percentX = areaX / pageW;
		float percentY = areaY / pageH;
		float percentW = areaW / pageW;
		float percentH = areaH / pageH;
		
		//show alert if an incorrect clip is clipped
		if(percentY > PERCENT_HUNDRED) {
			// A top edge below the page bottom cannot be clipped, so a toast is shown and no
			// dialog opens.
			Ton.get().showToast(AppResources.getString(R.string.clips_wrong_clipped_area), true, false);
			return;
		}
		
		//correct the x value if it is smaller than 0
		if(percentX < PERCENT_ZERO) {
			// Trims the part hanging off the left edge: x -0.1 and width 0.3 become x 0 and width
			// 0.2, with width never below 0.01.
			percentW += percentX;
			if(percentW < PERCENT_DIMENSION_MIN_VALUE) {
				percentW = PERCENT_DIMENSION_MIN_VALUE;
			}
			percentX = PERCENT_ZERO;
		}
		
		// The left page of a double page spread may extend over both pages
		if(!mZcanvas.getCanvasSettings().isScreenLandscapeAndSpreadMode() || readerPage.getPageIndex() % 2 != 0) {
			// Only the left (even-index) page in spread mode keeps the two-page limit.
			maxAreaW = PERCENT_HUNDRED;
		}
		
		//correct the x value if it is bigger than the page is
		if(percentX + percentW > maxAreaW) {
			// Trims the right overflow: x 0.9 and width 0.3 become width 0.1. If almost nothing is
			// left, the clip is pinned to the last 0.01 of the allowed width.
			percentW = maxAreaW - percentX;
			if(percentW < PERCENT_DIMENSION_MIN_VALUE) {
				percentX = maxAreaW - PERCENT_DIMENSION_MIN_VALUE;
				percentW = PERCENT_DIMENSION_MIN_VALUE;
			}
		}
		
		//correct the y value if it is smaller than 0
		if(percentY < PERCENT_ZERO) {
			// The same top-edge trim as for x, with height never below 0.01.
			percentH += percentY;
			if(percentH < PERCENT_DIMENSION_MIN_VALUE) {
				percentH = PERCENT_DIMENSION_MIN_VALUE;
			}
			percentY = PERCENT_ZERO;
		}
		
		//correct the y value if it is bigger than the page is
		if(percentY + percentH > PERCENT_HUNDRED) {
			// The same bottom-edge trim; the vertical limit is always one page.
			percentH = PERCENT_HUNDRED - percentY;
			if(percentH < PERCENT_DIMENSION_MIN_VALUE) {
				percentY = PERCENT_HUNDRED - PERCENT_DIMENSION_MIN_VALUE;
				percentH = PERCENT_DIMENSION_MIN_VALUE;
			}
		}
		
		// The RectF slots carry x, y, width and height, not left/top/right/bottom edges. The final
		// ternaries keep both sizes at least 0.01.
		RectF rect1 = new RectF(
            	percentX,
            	percentY,
            	percentW < PERCENT_DIMENSION_MIN_VALUE ? PERCENT_DIMENSION_MIN_VALUE : percentW,
            	percentH < PERCENT_DIMENSION_MIN_VALUE ? PERCENT_DIMENSION_MIN_VALUE : percentH
        );

        // Open the dialog
		new ClipControlDialog(
			clipType,
			mZcanvas, // Parent
			mZcanvas.getIssueId(), 
			readerPage.getPageId(), 
			rect1
		).show();
	}
	
  

	/**
	 * Ending a drag (DRAGGING_FALSE) asks the select area to check the selection size once the
	 * gesture is over.
	 */
	private void setDragging(int mode, float startX, float startY, int startWidth, int startHeight) {
		mDraggingMode = mode;
		dragStartX = startX;
		dragStartY = startY;
		dragStartW = startWidth;
		dragStartH = startHeight;
		
		if(mode == DRAGGING_FALSE) {
			mSelectArea.checkSelectionSize();
		}
	}
	
	/**
	 * Pinch counterpart of setDragging; ending it triggers the same size check.
	 */
	private void setDraggingPinch(int mode, float startX, float startY, int startWidth, int startHeight) {
		pinchDraggingMode = mode;
		pinchDragStartX = startX;
		pinchDragStartY = startY;
		pinchDragStartW = startWidth;
		pinchDragStartH = startHeight;
		
		if(mode == DRAGGING_FALSE) {
			mSelectArea.checkSelectionSize();
		}
	}	
	
	
	/**
	 * The first call in a gesture primes the background handler as if a touch went down at this
	 * event and starts a whole-area move from the current bounds. Every call, including the first,
	 * then feeds the event through the handler.
	 */
	public void forceStartDragging(MotionEvent ev, SleekCanvasInfo sci) {
		StLog.log(ClipActivateArea.class, "forceStartDragging | forceDragged", forceDragged, "event.getX()", ev.getX(), "event.getY()", ev.getY(), "mSelectArea.getSleekX()", mSelectArea.getSleekX(), "mSelectArea.getSleekY()", mSelectArea.getSleekY());
		
		// Process event
		if(!forceDragged) {
			forceDragged = true;
            bgArea.getTouchHandler().setWantsTouchTrue();
			bgArea.getTouchHandler().setLastTouchDown(System.currentTimeMillis());
			bgArea.getTouchHandler().setEventStartX(ev.getX());
			bgArea.getTouchHandler().setEventStartY(ev.getY());
			
			// A forced drag always moves the whole area
			setDragging(
				DRAGGING_AREA,
				mSelectArea.getSleekX(),
				mSelectArea.getSleekY(),
				mSelectArea.getSleekW(),
				mSelectArea.getSleekH()
			);
		}
		bgArea.getTouchHandler().onSleekTouchEvent(ev, sci);
	}

    /**
     * Installs the background callbacks; each returns 0 and reads or changes the shared drag and
     * pinch fields.
     */
    private void initBgAreaTouchHandler() {
		
		// Touch down
		// 
		bgArea.getTouchHandler().setTouchDownRun((sleek,handler,event,sci) -> {
				// A forced drag has already chosen DRAGGING_AREA, so the select area is not asked
				// for a mode.
				if(!forceDragged) {
					setDragging(
	   					 mSelectArea.getDraggingMode(event),
	   					 mSelectArea.getSleekX(),
	   					 mSelectArea.getSleekY(),
	   					 mSelectArea.getSleekW(),
	   					 mSelectArea.getSleekH()
					);
				}
									
                return 0;
			}
        );
		
		// Touch (pointer 2) down
		// 
		bgArea.getTouchHandler().setTouchPointerDownRun((sleek,handler,event,sci) -> {
				// Start event
				if(!forceDragged &&  
				   !pinchEvent &&  
				   !pinchEventFinished && 
				   event.getPointerCount() >= 2) {
					// A pinch starts at most once per gesture and never during a forced drag.
					setPinchEventStarted(event);
				}
                return 0;
			}
        );
		
		// Touch (pointer 2) up
		// 
		bgArea.getTouchHandler().setTouchPointerUpRun((sleek,handler,event,sci) -> {
				// Finish the pinch once fewer than two pointers remain
				if(event.getPointerCount() < 2) {
					// Lifting one of two fingers ends the pinch but keeps the gesture going until
					// touch up.
					setPinchEventFinished();
				}
                return 0;
				
			}
        );

		// Touch moved
		// 
		bgArea.getTouchHandler().setTouchMoveRun((sleek,handler,event,sci) -> {
				// Pinch takes priority over a single-pointer drag while both fingers are down.
				if(pinchEvent){
					
					// Finish the pinch if a pointer was lifted without a pointer up event
					if(event.getPointerCount() < 2) {
						setPinchEventFinished();
						return 0;
					}
					
					// Pinch event going on...
					execDraggingPinch(event);
					
				}else if(mDraggingMode != DRAGGING_FALSE){
					if(forceDragged) {
						// The selection may have changed size since the forced drag began. Half of
						// that growth shifts the start point so the area stays centered, e.g.
						// width 240 to 300 moves the start x left by 30. The current size is
						// passed instead of the snapshot size.
						float extraX = (mSelectArea.getSleekW() - dragStartW) / 2F;
						float extraY = (mSelectArea.getSleekH() - dragStartH) / 2F; 
						mSelectArea.execDragging(
								mDraggingMode,
								sci.width, 
								sci.height,
								dragStartX - extraX,
								dragStartY - extraY,
								mSelectArea.getSleekW(),
								mSelectArea.getSleekH(),
								event.getX() - handler.getEventStartX(),
								event.getY() - handler.getEventStartY()
							);
					}
					else {
						// The offset from the gesture's start point is applied to the snapshot
						// taken at touch down.
						mSelectArea.execDragging(
								mDraggingMode,
								sci.width, 
								sci.height,
								dragStartX,
								dragStartY,
								dragStartW,
								dragStartH,
								event.getX() - handler.getEventStartX(),
								event.getY() - handler.getEventStartY()
							);
					}
				}
                return 0;
			}
        );
		
		// Touch up
		// 
		bgArea.getTouchHandler().setTouchUpRun((sleek,handler,event,sci) -> {
				// On release, an active pinch ends first; otherwise a drag ends; otherwise a plain
				// tap (not after a pinch) may close the selection.
				if(pinchEvent){
					setPinchEventFinished();
				}
				else if(mDraggingMode != DRAGGING_FALSE){
					setDragging(DRAGGING_FALSE, 0, 0, 0, 0);
				}
				else if(!pinchEventFinished) {
					// Tap outside the selection area closes it
					if(!UtilSleekTouch.isTouchInside(
								handler.getEventStartX(),
								handler.getEventStartY(),
								mSelectArea.getSleekX() - TAP_OUTSIDE_MARGIN,
								mSelectArea.getSleekY() - TAP_OUTSIDE_MARGIN,
								mSelectArea.getSleekW() + (TAP_OUTSIDE_MARGIN * 2),
								mSelectArea.getSleekH() + (TAP_OUTSIDE_MARGIN * 2)
							)
					) {
						// A tap whose start point lies outside the selection plus margin
						// deactivates it.
						setActive(false, 0, 0);
					}
				}
				
				// Make sure we're reset
				// 
				forceDragged = false;
				pinchEvent = false;
				pinchEventFinished = false;
				
				return 0;
			}
        );
        
    }



	/**
	 * The upper finger's start point asks the select area for two modes: index 0 for this finger
	 * and index 1 for the other.
	 */
	private void setPinchEventStarted(MotionEvent ev) {
		pinchEvent = true;
		
		if(ev.getY(0) < ev.getY(1)) {
			pinchOneIndex = 0;
			pinchTwoIndex = 1;
		}else{
			pinchOneIndex = 1;
			pinchTwoIndex = 0;
		}
		
		pinchStartOneX = ev.getX(pinchOneIndex);
		pinchStartOneY = ev.getY(pinchOneIndex);
		pinchStartTwoX = ev.getX(pinchTwoIndex);
		pinchStartTwoY = ev.getY(pinchTwoIndex);
		
		int[] dragModes = mSelectArea.getDraggingModePinch(pinchStartOneX, pinchStartOneY);
		
		setDragging(
				dragModes[0], // mDraggingMode
				mSelectArea.getSleekX(),
				mSelectArea.getSleekY(),
				mSelectArea.getSleekW(),
				mSelectArea.getSleekH()
			);
		
		setDraggingPinch(
				dragModes[1], // pinchDraggingMode
				mSelectArea.getSleekX(),
				mSelectArea.getSleekY(),
				mSelectArea.getSleekW(),
				mSelectArea.getSleekH()
			);
		
	}
	
	private void execDraggingPinch(MotionEvent ev) {
		// The start box spans both fingers, e.g. (100,200) and (300,500) give x 100, y 200, width
		// 200, height 300; each finger's own offset is passed with its mode.
		float x = Math.min(pinchStartOneX, pinchStartTwoX);
		float y = Math.min(pinchStartOneY, pinchStartTwoY);
		mSelectArea.execDraggingPinch(
			mDraggingMode,
			x, 
			y, 
			(int) Math.abs(pinchStartOneX - pinchStartTwoX),
			(int) Math.abs(pinchStartOneY - pinchStartTwoY),
			ev.getX(pinchOneIndex) - pinchStartOneX,
			ev.getY(pinchOneIndex) - pinchStartOneY,
			pinchDraggingMode,
			ev.getX(pinchTwoIndex) - pinchStartTwoX,
			ev.getY(pinchTwoIndex) - pinchStartTwoY
		);
	}
	
	/**
	 * Resets both drag modes, which also runs the size check twice.
	 */
	private void setPinchEventFinished() {
		pinchEvent = false;
		pinchEventFinished = true;
		setDragging(DRAGGING_FALSE, 0, 0, 0, 0);
		setDraggingPinch(DRAGGING_FALSE, 0, 0, 0, 0);
	}
	
	
	// Public
	//
    // Do not allow any action if the ClipSelectArea is not activated
    @Override
	public boolean onSleekTouchEvent(MotionEvent ev, SleekCanvasInfo sci) {
        // The super call is skipped entirely while inactive, so no child handler sees the event.
        return mActive && super.onSleekTouchEvent(ev, sci);
    }
                   
	@Override
	public void onSleekCanvasResize(SleekCanvasInfo sci) {
		super.onSleekCanvasResize(sci);
		// Keeps the touch layer covering the whole canvas after a resize.
		bgArea.setSleekBounds(0F, 0F, sci.width, sci.height);
	}

	public boolean isActive() {
		return mActive;
	}

	public void setActive(boolean active, float x, float y) {
		// Avoid showing on kids pages
		// 
		if(active == true && mZcanvas.isKidsIssue()) {
			// Activation is refused on kids issues; deactivation still goes through.
			return;
		}
		
		// Activate/Deactivate
		// 
		mActive = active;
		if(mActive) {
			StSegment.track("Started Clipping");
			// Remembers the menu state so deactivation can restore it, then hides the menu during
			// clipping.
			shouldShowReaderMenu = mZcanvas.isReaderMenuVisible();
			mZcanvas.setReaderMenuVisibility(false);
			showSelectArea(x,y);
		}
		else {
			removeSleek(mSelectArea);
			mZcanvas.setReaderMenuVisibility(shouldShowReaderMenu);
		}
	}
	
	private void showSelectArea(float x, float y) {
		// Centers the default box on the given point, e.g. x 500 with a 240-pixel width gives a
		// left of 380.
		float minX = x - (SELECT_AREA_DEFAULT_WIDTH /2F);
		float minY = y - (SELECT_AREA_DEFAULT_HEIGHT /2F);
		mSelectArea.setSleekBounds(minX, minY, SELECT_AREA_DEFAULT_WIDTH, SELECT_AREA_DEFAULT_HEIGHT);
		// Lets the select area adjust the new position against the canvas size before it is added.
		mSelectArea.checkSelectionPos(getCanvasWidth(), getCanvasHeight());
		addSleek(mSelectArea);
	}
	//
	// Public


}
