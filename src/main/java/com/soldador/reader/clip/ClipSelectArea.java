/*
 * Draws and edits a rectangular clip selection: a center area, four corner handles, a
 * Cancel/Save/Share button bar, and a paint that covers everything outside the rectangle. Touch
 * handling is driven by the caller. getDraggingMode or getDraggingModePinch reports what was hit:
 * 1 NW, 2 NE, 3 SE, 4 SW, 0 body, -1 outside. The caller then passes the start bounds and deltas
 * to execDragging or execDraggingPinch. Each resize ends in sortCornerArray, which rebuilds the
 * bounds from the handle positions. setSleekBounds then places the handles on the rectangle's
 * corners and the button bar near its bottom edge.
 */
package com.soldador.reader.clip;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.SleekParent;
import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.contract.ISleekParentDid;
import com.soldador.lib.sleek.util.UtilSleekLayout;
import com.soldador.lib.sleek.util.UtilSleekMath;
import com.soldador.lib.sleek.util.UtilSleekTouch;
import com.soldador.main.R;
import com.soldador.segment.io.StSegment;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.log.StLog;
import com.soldador.support.sleekcanvas.base.SleekViewButton;
import com.soldador.support.sleekcanvas.sleekviews.SleekImageIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Selection bounds are kept in canvas coordinates, while every child is positioned relative to
 * this composite's origin.
 */
public class ClipSelectArea extends SleekBaseComposite {
	
	// VARIABLES
	
	private ClipActivateArea mClipActivateArea;
	/**
	 * Always sized to the full selection, so its width and height are what the handles and the
	 * button bar are laid out against.
	 */
	private SleekColorArea bgAreaCenter;
	/**
	 * Holds the same four handles as the named fields, but sortCornerArray reorders it by
	 * position, so index 0 is not necessarily cornerNW.
	 */
	private ArrayList<SleekImageIcon> cornerArray = new ArrayList<>(4);
	private SleekImageIcon cornerNW, cornerNE, cornerSE, cornerSW;
	private SleekViewButton btnCancel, btnSave, btnShare;
	
	/**
	 * Shared by drawSurroundingRects and the fade animation set up in parentAddListener; the
	 * animation is what makes it visible.
	 */
	private Paint surroundingPaint;
	
	// CONSTRUCTORS
	
	public ClipSelectArea(ClipActivateArea mClipActivateArea) {
		super(false, 1);
		
		this.mClipActivateArea = mClipActivateArea;
		
		surroundingPaint = new Paint();
		// Colour 0 is fully transparent, so the outside dimming stays invisible until the fade
		// runs.
		surroundingPaint.setColor(0);
		
		bgAreaCenter = new SleekColorArea(0, false, false, false, false, 0);
		addSleek(bgAreaCenter);
		
		cornerNW = new SleekImageIcon(AppResources.getBitmap(R.drawable.select_icon), false, false, false, 0);
		addSleek(cornerNW);
		cornerNE = new SleekImageIcon(AppResources.getBitmap(R.drawable.select_icon), false, false, false, 0);
		addSleek(cornerNE);
		cornerSE = new SleekImageIcon(AppResources.getBitmap(R.drawable.select_icon), false, false, false, 0);
		addSleek(cornerSE);
		cornerSW = new SleekImageIcon(AppResources.getBitmap(R.drawable.select_icon), false, false, false, 0);
		addSleek(cornerSW);
		
		cornerArray.add(cornerNW);
		cornerArray.add(cornerNE);
		cornerArray.add(cornerSE);
		cornerArray.add(cornerSW);
		
		btnCancel = new SleekViewButton(AppResources.getBitmap(R.drawable.cancel_small_icon_on), AppResources.getBitmap(R.drawable.cancel_small_icon), false, true, false, 0);
		btnCancel.setClickActionRun((sleek, sleekViewButton, event, canvasInfo) -> {
			// Cancel only hands control back to ClipActivateArea; this class does not reset its
			// own bounds.
			mClipActivateArea.setActive(false, 0, 0);
			return 0;
		});
		addSleek(btnCancel);
		
		btnSave = new SleekViewButton(AppResources.getBitmap(R.drawable.clip_small_icon_on), AppResources.getBitmap(R.drawable.clip_small_icon), false, true, false, 0);
		btnSave.setClickActionRun((sleek, sleekViewButton, event, canvasInfo) -> {
			StSegment.track("Save Clip (clipping)");
			// 0 = save clip dialog
			mClipActivateArea.showAddClipDialog(canvasInfo, 0);
			return 0;
		});
		addSleek(btnSave);
		
		btnShare = new SleekViewButton(AppResources.getBitmap(R.drawable.share_small_icon_on), AppResources.getBitmap(R.drawable.share_small_icon), false, true, false, 0);
		btnShare.setClickActionRun((sleek, sleekViewButton, event, canvasInfo) -> {
			StSegment.track("Share Clip (clipping)");
			// 1 = share clip dialog
			mClipActivateArea.showAddClipDialog(canvasInfo, 1);
			return 0;
		});
		addSleek(btnShare);
		
		setParentDidAddListener(parentAddListener);
		setParentDidRemoveListener(parentRemoveListener);
	}
	
	private ISleekParentDid parentAddListener = new ISleekParentDid() {
		@Override
		public void parentDid(SleekCanvas sleekCanvas, SleekParent sleekParent) {
			// A new fade is built on every add, so each time the selection is shown again the
			// animation restarts from its beginning.
			bgAreaCenter.setSleekAnimView(new SAVfade(0, 153, 180, surroundingPaint, ISleekDrawView.NO_DRAW));
		}
	};
	
	private ISleekParentDid parentRemoveListener = new ISleekParentDid() {
		@Override
		public void parentDid(SleekCanvas sleekCanvas, SleekParent sleekParent) {
			// Returning the paint to transparent means a later re-add starts the fade again from
			// nothing rather than from the last colour.
			surroundingPaint.setColor(0);
		}
	};
	
	// POSITION AND SIZE
	
	@Override
	public float getSleekX() {
		// No offset
		return sleekX;
	}
	
	@Override
	public float getSleekY() {
		// No offset
		return sleekY;
	}
	
	@Override
	public int getSleekW() {
		// No excess width
		return sleekW;
	}
	
	@Override
	public int getSleekH() {
		// No excess height
		return sleekH;
	}
	
	// DRAW
	
	private void drawSurroundingRects(Canvas canvas, SleekCanvasInfo canvasInfo) {
		// Top
		canvas.drawRect(0, 0, canvasInfo.width, sleekY, surroundingPaint);
		// Bottom
		canvas.drawRect(0, sleekY + sleekH, canvasInfo.width, canvasInfo.height, surroundingPaint);
		// Left
		canvas.drawRect(0, sleekY, sleekX, sleekY + sleekH, surroundingPaint);
		// Right
		canvas.drawRect(sleekX + sleekW, sleekY, canvasInfo.width, sleekY + sleekH, surroundingPaint);
	}
	
	@Override
	public void drawView(Sleek sleek, Canvas canvas, SleekCanvasInfo canvasInfo) {
		// Drawn before the children, so the handles and buttons sit on top of the dimming. The top
		// and bottom rects span the full canvas width, while the left and right rects cover only
		// the selection's vertical span, so no pixel is painted twice.
		drawSurroundingRects(canvas, canvasInfo);
		super.drawView(sleek, canvas, canvasInfo);
	}
	
	
	
	// TOUCH METHODS
	
	
	public int[] getDraggingModePinch(float touchX, float touchY) {
		
		float currDist;
		// Handle centers are computed in canvas coordinates as this origin plus the handle offset
		// plus half its size.
		float distanceNW = UtilSleekMath.distance(
				touchX,
				touchY,
				getSleekX() + cornerNW.getSleekX() + cornerNW.getSleekW() / 2.0f,
				getSleekY() + cornerNW.getSleekY() + cornerNW.getSleekH() / 2.0f);
		float distanceNE = UtilSleekMath.distance(
				touchX,
				touchY,
				getSleekX() + cornerNE.getSleekX() + cornerNE.getSleekW() / 2.0f,
				getSleekY() + cornerNE.getSleekY() + cornerNE.getSleekH() / 2.0f);
		
		SleekImageIcon closestCorner;
		
		closestCorner = cornerNW;
		currDist = distanceNW;
		
		// Only NW and NE are compared, and a tie keeps NW because the test is strict.
		if (distanceNE < currDist) {
			closestCorner = cornerNE;
			currDist = distanceNE;
		}
		
		StLog.log(ClipSelectArea.class, "distanceNW", distanceNW, "distanceNE", distanceNE, "currDist", currDist);
		
		// The result names a diagonal pair of corners: NW gives {1,3} (NW and SE), and NE gives
		// {2,4} (NE and SW).
		if(closestCorner.equals(cornerNW)) {
			return new int[] {1,3};
		}
		if(closestCorner.equals(cornerNE)) {
			return new int[] {2,4};
		}
		return new int[] {1,3};
	}
	
	public int getDraggingMode(MotionEvent event) {
		// Handles are tested before the body, and each handle straddles the edge by half its size.
		// A touch on the overlapping part of a handle therefore counts as a corner drag, not a
		// move.
		if (UtilSleekTouch.isTouchInside(event.getX(), event.getY(), getSleekX() + cornerNW.getSleekX(), getSleekY() + cornerNW.getSleekY(), cornerNW.getSleekW(), cornerNW.getSleekH())) {
			return 1;
		} else if (UtilSleekTouch.isTouchInside(event.getX(), event.getY(), getSleekX() + cornerNE.getSleekX(), getSleekY() + cornerNE.getSleekY(), cornerNE.getSleekW(), cornerNE.getSleekH())) {
			return 2;
		} else if (UtilSleekTouch.isTouchInside(event.getX(), event.getY(), getSleekX() + cornerSE.getSleekX(), getSleekY() + cornerSE.getSleekY(), cornerSE.getSleekW(), cornerSE.getSleekH())) {
			return 3;
		} else if (UtilSleekTouch.isTouchInside(event.getX(), event.getY(), getSleekX() + cornerSW.getSleekX(), getSleekY() + cornerSW.getSleekY(), cornerSW.getSleekW(), cornerSW.getSleekH())) {
			return 4;
		} else if (UtilSleekTouch.isTouchInside(event, this)) {
			return 0;
		} else {
			return -1;
		}
	}
	
	@Override
	public void setSleekBounds(float sleekX, float sleekY, int sleekWidth, int sleekHeight) {
		// Layout runs in two passes. First, all children are reset to the origin at their current
		// size and calcBounds(null) is called. Then the handles are centered on bgAreaCenter's
		// corners. Example: with 40x40 handles and a 300x200 area, NW lands at (-20,-20), NE at
		// (280,-20), SE at (280,180) and SW at (-20,180).
		super.setSleekBounds(sleekX, sleekY, sleekWidth, sleekHeight);
		cornerNW.setSleekBounds(0, 0, cornerNW.getSleekW(), cornerNW.getSleekH());
		cornerNE.setSleekBounds(0, 0, cornerNE.getSleekW(), cornerNE.getSleekH());
		cornerSE.setSleekBounds(0, 0, cornerSE.getSleekW(), cornerSE.getSleekH());
		cornerSW.setSleekBounds(0, 0, cornerSW.getSleekW(), cornerSW.getSleekH());
		bgAreaCenter.setSleekBounds(0, 0, sleekWidth, sleekHeight);
		btnCancel.setSleekBounds(0, 0, btnCancel.getSleekW(), btnCancel.getSleekH());
		btnSave.setSleekBounds(0, 0, btnSave.getSleekW(), btnSave.getSleekH());
		btnShare.setSleekBounds(0, 0, btnShare.getSleekW(), btnShare.getSleekH());
		
		calcBounds(null);
		
		cornerNW.setSleekBounds(-(cornerNW.getSleekW() / 2.0f), -(cornerNW.getSleekH() / 2.0f), cornerNW.getSleekW(), cornerNW.getSleekH());
		cornerNE.setSleekBounds(bgAreaCenter.getSleekW() - cornerNE.getSleekW() / 2.0f, -(cornerNE.getSleekH() / 2.0f), cornerNE.getSleekW(), cornerNE.getSleekH());
		cornerSE.setSleekBounds(bgAreaCenter.getSleekW() - cornerSE.getSleekW() / 2.0f, bgAreaCenter.getSleekH() - cornerSE.getSleekH() / 2.0f, cornerSE.getSleekW(), cornerSE.getSleekH());
		cornerSW.setSleekBounds(-(cornerSW.getSleekW() / 2.0f), bgAreaCenter.getSleekH() - cornerSW.getSleekH() / 2.0f, cornerSW.getSleekW(), cornerSW.getSleekH());
		
		// The bar is placed last because it depends on the final bgAreaCenter size.
		setButtonBarSize();
	}
	
	private void setButtonBarSize() {
		int btnW = btnSave.getSleekW();
		int btnH = btnSave.getSleekH();
		// Three buttons of Save's width are separated by a gap of a third of that width. Example:
		// btnW 60 gives gap 20 and a total bar width of 220.
		int gap = (int) (btnW / 3f);
		// Starts one button and one gap left of the position getAlignCenterHoriz returns for a
		// single button, so Save is the middle button.
		float xPos = UtilSleekLayout.getAlignCenterHoriz(btnW, 0, bgAreaCenter.getSleekW()) - btnW - gap;
		int width = btnW + gap + btnW + gap + btnW;
		
		// X
		if (xPos + sleekX < 0) {
			// xPos is relative to the selection, so sleekX is added to test the canvas left edge.
			xPos = 0;
		} else if (getCanvasWidth() > 0 && xPos + sleekX + width > getCanvasWidth()) {
			xPos = sleekW - width;
		}
		
		// Y
		float yPos = bgAreaCenter.getSleekY() + bgAreaCenter.getSleekH() + gap;
		// If the bar would run past the canvas bottom, it moves inside the selection, one gap
		// above its bottom edge.
		if (getCanvasHeight() > 0 && (yPos + sleekY) + btnH > getCanvasHeight()) {
			yPos = bgAreaCenter.getSleekY() + bgAreaCenter.getSleekH() - gap - btnH;
		}
		
		btnCancel.setSleekBounds(xPos, yPos, btnCancel.getSleekW(), btnCancel.getSleekH());
		// Save and Share are chained off Cancel's final x, so a clamp applied to Cancel moves all
		// three buttons.
		btnSave.setSleekBounds(btnCancel.getSleekX() + btnW + gap, yPos, btnSave.getSleekW(), btnSave.getSleekH());
		btnShare.setSleekBounds(btnSave.getSleekX() + btnW + gap, yPos, btnShare.getSleekW(), btnShare.getSleekH());
	}
	
	
	
	// SET SIZE AND ALIGNMENT OF ALL CORNERS
	
	
	// Sort by lowest X
	private Comparator<SleekImageIcon> comparatorX = (object1, object2) -> Float.valueOf(object1.getSleekX()).compareTo(object2.getSleekX());
	// Sort by lowest Y
	private Comparator<SleekImageIcon> comparatorY = (object1, object2) -> Float.valueOf(object1.getSleekY()).compareTo(object2.getSleekY());
	
	// Sorts the corners and resizes the selection to fit them
	private void sortCornerArray() {
		
		// Sort corner by x and y
		Collections.sort(cornerArray, comparatorX);
		// Collections.sort is stable, so after the second sort, handles with equal Y keep their X
		// order. The list ends up top-left, top-right, then the bottom pair.
		Collections.sort(cornerArray, comparatorY);
		
		// Get center of top-left corner
		float centerX = cornerArray.get(0).getSleekX() + (cornerArray.get(0).getSleekW() / 2.0f);
		// Handles straddle the corners by half their size, so the center of the first handle is
		// the new origin, relative to the current one.
		float centerY = cornerArray.get(0).getSleekY() + (cornerArray.get(0).getSleekH() / 2.0f);
		
		// Get size
		float width = cornerArray.get(1).getSleekX() - cornerArray.get(0).getSleekX();
		// Width is the x gap between the two top handles, and height is the y gap between the
		// top-left and the first bottom handle.
		float height = cornerArray.get(2).getSleekY() - cornerArray.get(0).getSleekY();
		
		// Set size
		setSleekBounds(getSleekX() + centerX, getSleekY() + centerY, Math.round(width), Math.round(height));
	}
	
	// METHODS FOR CHECKING SIZE AND POS OF SELECTION
	
	public void checkSelectionSize() {
		// Sorting first means the size checks read bounds derived from the handle positions. Each
		// dimension below its minimum is raised while the origin stays fixed; if both are below,
		// both are raised in one call.
		sortCornerArray();
		if (sleekW < ClipActivateArea.SELECT_AREA_MIN_WIDTH && sleekH < ClipActivateArea.SELECT_AREA_MIN_HEIGHT) {
			setSleekBounds(getSleekX(), getSleekY(), ClipActivateArea.SELECT_AREA_MIN_WIDTH, ClipActivateArea.SELECT_AREA_MIN_HEIGHT);
		} else {
			if (sleekW < ClipActivateArea.SELECT_AREA_MIN_WIDTH) {
				setSleekBounds(getSleekX(), getSleekY(), ClipActivateArea.SELECT_AREA_MIN_WIDTH, sleekH);
			} else if (sleekH < ClipActivateArea.SELECT_AREA_MIN_HEIGHT) {
				setSleekBounds(getSleekX(), getSleekY(), sleekW, ClipActivateArea.SELECT_AREA_MIN_HEIGHT);
			}
		}
	}
	
	/**
	 * Only the position changes, never the size. Each axis is clamped to the start or pulled back
	 * so the far edge meets maxWidth or maxHeight. Example: x 250, width 100 and maxWidth 300 give
	 * x 200.
	 */
	public void checkSelectionPos(int maxWidth, int maxHeight) {
		
		float newX = getSleekX();
		float newY = getSleekY();
		int newW = sleekW;
		int newH = sleekH;
		
		// Check X
		if (newX < 0) {
			newX = 0;
		} else if (newX + newW > maxWidth) {
			newX = maxWidth - newW;
		}
		// Check Y
		if (newY < 0) {
			newY = 0;
		} else if (newY + newH > maxHeight) {
			newY = maxHeight - newH;
		}
		
		setSleekBounds(newX, newY, newW, newH);
	}
	
	// ON TOUCH DRAGGING SELECTION
	
	public void execDragging(int type, int maxWidth, int maxHeight, float point1X, float point1Y, int point2Width, int point2Height, float deltaX, float deltaY) {
		
		// Bounds are computed from the snapshot taken at touch start plus the total delta, not
		// added up per event. Example for case 1: a start of (100,100,300,200) with delta (20,-10)
		// gives (120,90,280,210), so the SE corner stays put. Corner cases round the deltas; a
		// body move uses them as floats.
		switch (type) {
			
			case 1:
				setSleekBounds(point1X + Math.round(deltaX), point1Y + Math.round(deltaY), point2Width - Math.round(deltaX), point2Height - Math.round(deltaY));
				break;
			
			case 2:
				setSleekBounds(point1X, point1Y + Math.round(deltaY), point2Width + Math.round(deltaX), point2Height - Math.round(deltaY));
				break;
			
			case 3:
				setSleekBounds(point1X, point1Y, point2Width + Math.round(deltaX), point2Height + Math.round(deltaY));
				break;
			
			case 4:
				setSleekBounds(point1X + Math.round(deltaX), point1Y, point2Width - Math.round(deltaX), point2Height + Math.round(deltaY));
				break;
			
			case 0:
				setSleekBounds(point1X + deltaX, point1Y + deltaY, point2Width, point2Height);
				break;
			
		}
		
		// A move is clamped inside maxWidth/maxHeight. A resize is not clamped; instead the
		// handles are re-sorted, so if a corner is dragged past the opposite one, the sorted order
		// chooses the new top-left.
		if (type == 0) {
			// Keep selection inside the bounds
			checkSelectionPos(maxWidth, maxHeight);
		} else {
			// Sort corners on every change
			sortCornerArray();
		}
		
	}
	
	// ON TOUCH DRAGGING SELECTION WITH PINCH ZOOM
	
	public void execDraggingPinch(int type, float point1X, float point1Y, int point2Width, int point2Height, float deltaX, float deltaY, int pinchType, float deltaPinchX, float deltaPinchY) {
		
		// Applies the primary corner from the snapshot, exactly as in execDragging.
		switch (type) {
			
			case 1:
				setSleekBounds(point1X + Math.round(deltaX), point1Y + Math.round(deltaY), point2Width - Math.round(deltaX), point2Height - Math.round(deltaY));
				break;
			
			case 2:
				setSleekBounds(point1X, point1Y + Math.round(deltaY), point2Width + Math.round(deltaX), point2Height - Math.round(deltaY));
				break;
			
			case 3:
				setSleekBounds(point1X, point1Y, point2Width + Math.round(deltaX), point2Height + Math.round(deltaY));
				break;
			
			case 4:
				setSleekBounds(point1X + Math.round(deltaX), point1Y, point2Width - Math.round(deltaX), point2Height + Math.round(deltaY));
				break;
			
		}
		
		// The second finger's delta is then applied on top of the bounds just set, reading the
		// current sleekX, sleekY, sleekW and sleekH. No position clamping is done here.
		switch (pinchType) {
			
			case 1:
				setSleekBounds(sleekX - Math.round(deltaPinchX), sleekY - Math.round(deltaPinchY), sleekW + Math.round(deltaPinchX), sleekH + Math.round(deltaPinchY));
				break;
			
			case 2:
				setSleekBounds(sleekX, sleekY - Math.round(deltaPinchY), sleekW - Math.round(deltaPinchX), sleekH + Math.round(deltaPinchY));
				break;
			
			case 3:
				setSleekBounds(sleekX, sleekY, sleekW + Math.round(deltaPinchX), sleekH + Math.round(deltaPinchY));
				break;
			
			case 4:
				setSleekBounds(sleekX + Math.round(deltaPinchX), sleekY, sleekW - Math.round(deltaPinchX), sleekH + Math.round(deltaPinchY));
				break;
			
		}
		
		// Sort corners on every change
		sortCornerArray();
		
	}
	
}
