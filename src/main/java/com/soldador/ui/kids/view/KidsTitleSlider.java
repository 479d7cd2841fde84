/*
 * Shows one kids category as a horizontally scrolling row of KidsTitleView covers, spaced 24dp
 * apart, with the category name and a background drawn above the row. setKidsTitleViews rebuilds
 * the row and ends with a zero-size padding view so the scroll extent includes the trailing gap.
 * While the row is being dragged, the main canvas scroller's vertical scrolling is switched off.
 */
package com.soldador.ui.kids.view;

import android.graphics.Canvas;

import com.soldador.api.model.KidsCategoryPojo;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.base.SleekBase;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.text.SleekText;
import com.soldador.support.sleekcanvas.base.SleekNativeScrollView;
import com.soldador.ui.main.MainCanvas;
import com.soldador.ui.main.StMainStyle;

public class KidsTitleSlider extends SleekNativeScrollView {
	
	/**
	 * Fields
	 */
	
	private MainCanvas mainCanvas;
	/**
	 * Replaced on each setKidsTitleViews call; the title text reads its name.
	 */
	private KidsCategoryPojo pojo;
	private boolean readerClickAction;
	private boolean allowLargeHeight;
	private SleekText titleText;
	private SleekBase paddingView;
	private SleekColorArea bgArea;
	/**
	 * Places the background two cover-stack spacings above the top of the title text.
	 */
	public static int BG_OFFSET_Y = StMainStyle.KIDS_TITLE_VIEW_COVER_STACK_SPACING * -2;
	/**
	 * Negative, so the title text sits above the row's top edge by its own size, its text y value
	 * and two stack spacings.
	 */
	public static int TEXT_OFFSET_Y = -StMainStyle.KIDS_TITLE_SCROLLER_TEXT_Y 
			- StMainStyle.KIDS_TITLE_SCROLLER_TEXT_SIZE 
			- StMainStyle.KIDS_TITLE_VIEW_COVER_STACK_SPACING 
			- StMainStyle.KIDS_TITLE_VIEW_COVER_STACK_SPACING;
	
	/**
	 * 
	 * KidsTitleSlider.
	 * 
	 */
	
	public KidsTitleSlider(
			MainCanvas mainCanvas, 
			KidsCategoryPojo pojo, 
			boolean readerClickAction, 
			boolean allowLargeHeight) {
		
		super(
				mainCanvas.getContext(), 
				false, 
				0, 
				ScrollViewDirection.ScrollHorizontal);
		
		this.mainCanvas = mainCanvas;
		// Clipping is off, and the text and background are placed above the view's top through
		// negative offsets.
		setShouldClipRect(false);
		
		// These flags must be set before setKidsTitleViews, which passes them to each cover;
		// titleText then reads this.pojo, which that call sets.
		this.readerClickAction = readerClickAction;
		this.allowLargeHeight = allowLargeHeight;
		
		// Build title views
		setKidsTitleViews(pojo);
		
		// Title text
		titleText = new SleekText();
		
		// Text
		titleText.setText(
				this.pojo.getName(), 
				0xFF999999, 
				-1, 
				-1, 
				StMainStyle.KIDS_TITLE_SCROLLER_TEXT_SIZE, 
				StMainStyle.KIDS_TITLE_SCROLLER_TEXT_SIZE, 
				StMainStyle.FONT_LATO_LIGHT, 
				0, 
				true, 
				false);
		
		// BG
		bgArea = new SleekColorArea(
				0x99FF0000,
				false, 
				false, 
				false, 
				false, 
				0);
		
		// Fading edges
		setShowFadingEdges(false);
		
	}
	
	/**
	 * 
	 * Set on canvas resize.
	 * 
	 */
	
	@Override
	public void onSleekCanvasResize(SleekCanvasInfo sleekCanvasInfo) {
		
		super.onSleekCanvasResize(sleekCanvasInfo);
		
		// Assigned after the super call, so these values are the ones in place when resize
		// handling returns.
		loadPaddingWidth = StMainStyle.DIP_60;
		loadPaddingHeight = 0;
		
	}
	
	/**
	 * 
	 * Get main canvas.
	 * 
	 */
	
	public MainCanvas getMainCanvas() {
		
		return mainCanvas;
		
	}
	
	/**
	 * 
	 * On start dragging.
	 * 
	 */
	
	@Override
	public void onStartedDragging() {
		super.onStartedDragging();
		// Stops the main vertical scroller while the row is dragged sideways; onFinishedDragging
		// turns it back on.
		mainCanvas.getMainScroller().setAllowYScroll(false);
	}
	
	/**
	 * 
	 * On end dragging.
	 * 
	 */
	
	@Override
	public void onFinishedDragging() {
		super.onFinishedDragging();
		mainCanvas.getMainScroller().setAllowYScroll(true);
	}
	
	/**
	 * 
	 * Set data.
	 * 
	 */
	
	public void setKidsTitleViews(
			final KidsCategoryPojo pojo) {
		
		// Keep data
		this.pojo = pojo;
		
		// Reset
		removeAllISleekView();
		
		// Add all cover views
		float iCoverX = StMainStyle.DIP_24;
		// Each cover starts 24dp after the previous one ends: from x 24 with a 100px cover, the
		// next starts at 148.
		for (int i = 0; i < this.pojo.getTitles().size(); i++) {
			KidsTitleView coverView = new KidsTitleView(
					mainCanvas, 
					this.pojo.getTitles().get(i), 
					readerClickAction, 
					allowLargeHeight);
			coverView.setSleekBounds(iCoverX, 0, coverView.getSleekW(), coverView.getSleekH());
			addSleek(coverView);
			
			// After the loop, iCoverX is the right edge of the last cover plus the trailing gap.
			iCoverX = coverView.getSleekX() + coverView.getSleekW() + StMainStyle.DIP_24;
		}
		
		// Add view for proper padding
		paddingView = new SleekBase(
				false, 
				false, 
				false, 
				0);
		// With zero size at iCoverX, it pushes the content bounds out to include the gap after the
		// last cover.
		paddingView.setSleekBounds(iCoverX, 0, 0, 0);
		addSleek(paddingView);
		
		// Refresh scrollable area
		calcBounds(null);
		
	}
	
	/**
	 * 
	 * Removes all views.
	 * 
	 */
	
	public void removeAllISleekView() {
		
		// After clearing, touch handlers and scroll bounds are recomputed so that no stale views
		// stay touchable or add to the extent.
		views.clear();
		
		// Remove touch handlers
		refreshTouchable(null);
		
		calcBounds(null);
		
	}
	
	/**
	 * 
	 * Get set pojo.
	 * 
	 */
	
	public KidsCategoryPojo getPojo() {
		
		return pojo;
		
	}
	
	/**
	 * 
	 * Set scroll view bounds.
	 * 
	 */
	
	@Override
	public void setSleekBounds(
			float sleekX, float sleekY, 
			int sleekW, int sleekH) {
		
		super.setSleekBounds(sleekX, sleekY, sleekW, sleekH);
		
		// Set BG, text
		titleText.setSleekBounds(
				sleekX + StMainStyle.KIDS_TITLE_SCROLLER_TEXT_X, 
				sleekY + TEXT_OFFSET_Y, 
				0, 
				0);
		// The background's x is 0, while the text adds sleekX; the background matches the view's
		// width and height.
		bgArea.setSleekBounds(0, titleText.getSleekY() + BG_OFFSET_Y, this.sleekW, this.sleekH);
		
	}
	
	/**
	 * 
	 * Override draw method to draw bg color area.
	 * 
	 */
	
	@Override
	public void drawView(Sleek sleek, Canvas canvas, SleekCanvasInfo sleekCanvasInfo) {
		
		// BG
		bgArea.drawView(bgArea, canvas, sleekCanvasInfo);
		
		// Text
		titleText.onSleekDraw(canvas, sleekCanvasInfo);
		
		// Children are drawn last, on top of the background and title text.
		super.drawView(sleek, canvas, sleekCanvasInfo);
		
	}
	
	/**
	 * 
	 * Set bg color.
	 * 
	 */
	
	public void setBgAreaColor(int color) {
		
		// Changes the existing paint, so the new colour appears on the next draw.
		bgArea.getPaint().setColor(color);
		
	}
	
}
