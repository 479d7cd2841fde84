/*
 * Shows, in a panel pinned to the right edge, every issue of one title as a grid of KidsTitleView
 * items, with a spinner until the issues arrive. The constructor queues a background task that
 * fetches the issues, looks up which are locked and builds one view per issue. A second task takes
 * that result, removes the spinner, and then either shows a failure alert or stores it in
 * layoutData, lays it out and adds the views. Download mode and canvas resizes may arrive before
 * the data, so both keep their state and are applied again once layoutData is set. Touches are
 * ignored until setBlockTouch(false) is called.
 */
package com.soldador.ui.kids.titleinfo;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.soldador.biz.SoldadorBiz;
import com.soldador.datastore.issues.IssuePojo;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.happening.RunObject;
import com.soldador.lib.happening.deed.Deed;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.animation.SAVtransX;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.pod.api.ApiPod;
import com.soldador.pod.api.gson.issues.GSONissue;
import com.soldador.pod.api.gson.issues.GSONissuesResponse;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.async.AppAsyncStack;
import com.soldador.support.sleekcanvas.base.SleekNativeScrollView;
import com.soldador.support.sleekcanvas.statik.StSleekPosition;
import com.soldador.ui.kids.view.KidsTitleView;
import com.soldador.ui.main.MainCanvas;
import com.soldador.ui.main.StMainStyle;
import com.soldador.ui.main.canvaschild.CanvasLayoutData;
import com.soldador.ui.main.spinner.MainSpinner;

import java.util.ArrayList;
import java.util.List;

public class KidsTitleInfoScroller extends SleekNativeScrollView {
	
	/**
	 * Fields
	 */
	
	// Style max values
	private static final int MAX_WIDTH = 
			StMainStyle.DIP_20 
			+ StMainStyle.DIP_200 
			+ StMainStyle.DIP_20 
			+ StMainStyle.DIP_200 
			+ StMainStyle.DIP_20;
	
	// Sleek
	private boolean blockTouch = true;
	/**
	 * Supplies the canvas width and height that every layout pass is based on.
	 */
	private MainCanvas mainCanvas;
	/**
	 * Owner of the menu bar that setSleekBounds keeps aligned with the top of this panel.
	 */
	private KidsTitleInfo kidsTitleInfo;
	/**
	 * Removed by the post task whether the call succeeded or failed.
	 */
	private MainSpinner spinner;
	/**
	 * Not added as a child; drawView paints it beneath the children.
	 */
	private SleekColorArea bgColorArea;
	
	// Data
	private CanvasLayoutData layoutData;
	/**
	 * Magazine id sent to the issues endpoint.
	 */
	private int titleId;
	
	// UI
	private boolean shouldShowAnim = true;
	/**
	 * Kept so that views built after this is set still receive the mode.
	 */
	private boolean dlModeActive = false;
	
	/**
	 * 
	 * KidsTitleInfoScroller.
	 * 
	 */
	
	public KidsTitleInfoScroller(
			MainCanvas mainCanvas, 
			int titleId, 
			KidsTitleInfo kidsTitleInfo) {
		
		super(AppActivity.get(), false, 0);
		this.mainCanvas = mainCanvas;
		this.titleId = titleId;
		this.kidsTitleInfo = kidsTitleInfo;
		
		// BG
		bgColorArea = new SleekColorArea(0xFFF5F5F5, false, false, false, false, 0);
		
		// Spinner
		spinner = new MainSpinner();
		spinner.setResizeListener(null);
		addSleek(spinner);
		
		// Api call
		execApiCall();
		
	}
	
	/**
	 * 
	 * Set bounds.
	 * 
	 */
	
	@Override
	public void setSleekBounds(float sleekX, float sleekY, int sleekW, int sleekH) {
		
		// The menu bar spans the panel's full width at the same origin, with the fixed menu item
		// height.
		super.setSleekBounds(sleekX, sleekY, sleekW, sleekH);
		
		// Info
		kidsTitleInfo.getMenuBar().setSleekBounds(sleekX, sleekY, sleekW, StMainStyle.MAIN_MENU_ITEM_HEIGHT);
		
	}
	
	/**
	 * 
	 * Set download mode.
	 * 
	 */
	
	public void setDlMode(
			boolean dlModeActive) {
		
		// Stored before refreshing so the post task also reads the latest value if the data is
		// still loading.
		this.dlModeActive = dlModeActive;
		refreshDlModeUI();
		
	}
	
	/**
	 * 
	 * Refresh download mode UI.
	 * 
	 */
	
	private void refreshDlModeUI() {
		
		// Before the issues arrive there are no views; the post task calls this again right after
		// assigning layoutData.
		if (layoutData == null) {
			return;
		}
		
		// The cast holds because execApiCall only ever adds KidsTitleView instances.
		for (Sleek v : layoutData.sleekViews) {
			((KidsTitleView) v).setDlModeUI(dlModeActive);
		}
		
	}
	
	/**
	 * 
	 * Execute API call.
	 * 
	 */
	
	private void execApiCall() {
		
		// Runs on the async stack, so the blocking API and lock lookups stay off the caller's
		// path; it requests page 1 with up to 1000 issues.
		RunObject runObj = new RunObject() {
			
			@Override
			public Object r(Object input) {
				
				// Make API call
				Deed<?, GSONissuesResponse> d = ApiPod.get().GETissuesMagazineId(
						false, 
						titleId, 
						1, 
						1000);
				
				// Process response
				if ((!d.isFailed()) && d.hasPayload()) {
					
					// Make list of pojos
					List<IssuePojo> pojos = new ArrayList<IssuePojo>(d.getPayload().data().issues.size());
					// Ids are gathered first so the locked state of every issue is fetched in one
					// call before isIssueLocked is asked per issue.
					Integer[] issueIds = new Integer[d.getPayload().data().issues.size()];
					int i = 0;
					for (GSONissue gIssue : d.getPayload().data().issues) {
						issueIds[i] = gIssue.id; 
						i++;
					}
					
					// Which issues are locked
					SoldadorBiz.getLockedIssueHandler().fetchIssueLockedData(issueIds);
					
					// This second pass depends on fetchIssueLockedData having filled the lock
					// state.
					for (GSONissue gIssue : d.getPayload().data().issues) {
						pojos.add(new IssuePojo(
								SoldadorBiz.getLockedIssueHandler().isIssueLocked(gIssue.id), 
								gIssue, 
								true));
					}
					
					// New sleek list
					CanvasLayoutData layoutData = new CanvasLayoutData();
					
					// Add a view per issue
					for (IssuePojo p : pojos) {
						
						// New view
						KidsTitleView newView = new KidsTitleView(
								mainCanvas, 
								p, 
								true, 
								true);
						layoutData.sleekViews.add(newView);
					}
					
					// The local layoutData shadows the field; the field is only assigned in the
					// post task.
					return layoutData;
					
				}
				
				// A null result, from a failed call or an empty payload, tells the post task to
				// show the failure alert.
				return null;
				
			}
			
		};
		
		// Receives runObj's return value as input.
		RunObject postRunObj = new RunObject() {
			
			@Override
			public Object r(Object input) {
				
				// Remove spinner
				removeSleek(spinner);
				
				// Layout
				if (input == null) {
					
					// Failed
					Ton.get().displayFailedApiCallAlert();
					return null;
					
				} else {
					// Order matters: the field is assigned first, download mode applied, then
					// positions computed, and only then are the views added.
					layoutData = (CanvasLayoutData) input;
					refreshDlModeUI();
					
					// Layout
					refreshLayout(false);
					
					// Update canvas with new views
					for (Sleek v : layoutData.sleekViews) {
						
						addSleek(v);
						
					}
					
				}
				
				return null;
				
			}
			
		};
		
		AppAsyncStack.STACK_HUNDRED.postTask(runObj, postRunObj);
		
	}
	
	/**
	 * 
	 * Refresh layout.
	 * 
	 */
	
	private void refreshLayout(
			boolean smooth) {
		
		// Layout
		int sleekW = Math.min(mainCanvas.getCanvasWidth(), MAX_WIDTH);
		
		// Without data, only the panel, background and spinner get bounds.
		if (layoutData != null) {
			
			// A single issue gets the full panel width through setOneIssueOnlyMode instead of the
			// grid.
			if (layoutData.sleekViews.size() == 1 
					&& layoutData.sleekViews.get(0) instanceof KidsTitleView) {
				
				((KidsTitleView) layoutData.sleekViews.get(0)).setOneIssueOnlyMode(sleekW);
				
			} else {
				
				// The grid starts below the toolbar height with 20dp spacing.
				StSleekPosition.crookedGridLayout(
						layoutData.sleekViews, 
						0, 
						StMainStyle.TOOLBAR_HEIGHT, 
						sleekW, 
						StMainStyle.DIP_20);
				
			}
			
			setBottomPadding(StMainStyle.DIP_20);
			
		}
		
		// The panel hugs the right edge: with a 1000px canvas and sleekW 600, x is 400; if the
		// canvas is narrower than MAX_WIDTH, x is 0.
		setSleekBounds(mainCanvas.getCanvasWidth() - sleekW, 0, sleekW, mainCanvas.getCanvasHeight());
		
		// BG
		bgColorArea.setSleekBounds(0, 0, getSleekW(), getSleekH());
		
		// Spinner
		spinner.setSleekBounds(
				(getSleekW() - spinner.getBitmapWidth()) / 2f, 
				(getSleekH() - spinner.getBitmapHeight()) / 2f, 
				spinner.getBitmapWidth(), 
				spinner.getBitmapHeight());
		// The pivot is the spinner's centre.
		spinner.setPivot(spinner.getSleekX() + spinner.getSleekW() / 2f, spinner.getSleekY() + spinner.getSleekH() / 2f);
		
		// Refresh size
		calcBounds(null);
		// Only the resize path passes true; the post-load call repositions without touching the
		// animation.
		if (smooth) {
			// The first smooth refresh slides the panel in from the canvas's right edge to its
			// final x over 250; later ones clear the animation.
			if (shouldShowAnim) {
				shouldShowAnim = false;
				setSleekAnimView(new SAVtransX(
					mainCanvas.getCanvasWidth(), 
					mainCanvas.getCanvasWidth() - sleekW, 
					250, 
					ISleekDrawView.NO_DRAW));
			} else {
				setSleekAnimView(null);
			}
		}
		
	}
	
	/**
	 * 
	 * Set on canvas resize.
	 * 
	 */
	
	@Override
	public void onSleekCanvasResize(SleekCanvasInfo sleekCanvasInfo) {
		
		refreshLayout(true);
		
		super.onSleekCanvasResize(sleekCanvasInfo);
		
	}
	
	/**
	 * 
	 * Ignores touches while touch is blocked.
	 * 
	 */
	
	@Override
	public boolean onSleekTouchEvent(MotionEvent event, SleekCanvasInfo sleekCanvasInfo) {
		
		// blockTouch starts true, so every event is refused until setBlockTouch(false).
		if (blockTouch) {
			return false;
		}
		return super.onSleekTouchEvent(event, sleekCanvasInfo);
		
	}
	
	/**
	 * 
	 * Override draw method to draw bg color area.
	 * 
	 */
	
	@Override
	public void drawView(Sleek sleek, Canvas canvas, SleekCanvasInfo sleekCanvasInfo) {
		
		// Background
		canvas.save();
		// bgColorArea has local bounds at 0,0, so the canvas is shifted by the panel's x before
		// drawing it.
		canvas.translate(sleekX, 0);
		bgColorArea.drawView(bgColorArea, canvas, sleekCanvasInfo);
		canvas.restore();
		
		super.drawView(sleek, canvas, sleekCanvasInfo);
		
	}
	
	/**
	 * 
	 * Set block touch.
	 * 
	 */
	
	public void setBlockTouch(
			boolean blockTouches) {
		
		this.blockTouch = blockTouches;
		
	}
	
}
