/*
 * Hosts the dashboard's main scrolling canvas with a toolbar, a loading spinner, a stack of
 * dialogs and one swappable content child. setCanvasChild unloads the old child, runs the new
 * child's canvasBgLoad on a background stack, then adds its views in a pre-draw pass, falling back
 * to an info child on empty or failed results. Dialogs are kept in an ordered stack whose last
 * entry is the top one, and back presses and the main menu's enabled state follow that stack. The
 * kids-profile flag drives fullscreen and the toolbar and menu styling through refreshUiFromMode.
 */
package com.soldador.ui.main;

import android.view.Window;

import com.soldador.biz.SoldadorBiz;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.happening.RunObject;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.main.DashboardActivity;
import com.soldador.main.R;
import com.soldador.support.app.async.AppAsyncStack;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.app.state.AppState;
import com.soldador.support.compat.Compat;
import com.soldador.support.pillar.StPillar;
import com.soldador.ui.main.canvaschild.CanvasLayoutData;
import com.soldador.ui.main.canvaschild.IMainCanvasChild;
import com.soldador.ui.main.canvaschild.fragment.CanvasChildInfoFragment;
import com.soldador.ui.main.dialog.ICanvasDialog;
import com.soldador.ui.main.scroller.NativeMainScroller;
import com.soldador.ui.main.spinner.MainSpinner;
import com.soldador.ui.main.toolbar.Toolbar;
import com.soldador.ui.menu.SideMenuFragment;

import java.util.ArrayList;

public class MainCanvas extends SleekCanvas {
	private final DashboardActivity mDashboardActivity;
	private NativeMainScroller mainScroller;
	private MainSpinner mainSpinner;
	private Toolbar toolbar;

	private int canvasWidth;
	private int canvasHeight;
	private final Object lockObject = new Object();
	
	/**
	 * This is the current content child, assigned only in setCanvasChild.
	 */
	private IMainCanvasChild canvasChild;
	/**
	 * Stamp of the newest setCanvasChild call; a finished load whose own stamp differs from it is
	 * discarded.
	 */
	private long lastSetCanvasChildTs;
	/**
	 * Stays true from a setCanvasChild call until the latest load's post task runs, so overlapping
	 * loads add the spinner only once.
	 */
	private boolean loadingCanvasChild;
	
	/**
	 * Open dialogs in the order they were opened; the last element is the top dialog.
	 */
	private ArrayList<ICanvasDialog> dialogStack = new ArrayList<>();
	
	private boolean canvasKidsMode = false;
	
	/**
	 * Tracks whether the toolbar is currently added, so showToolbar never adds or removes it
	 * twice.
	 */
	private boolean toolbarEnabled = true;
	
	public MainCanvas(DashboardActivity dashboardActivity, int activityId) {
		super(dashboardActivity, activityId);
		this.setId(StPillar.generateAndroidViewId());

		mDashboardActivity = dashboardActivity;
		
		setBackgroundColor(0xf5f5f5);
		setWidthLoadPadding(StMainStyle.DIP_20);
		setHeightLoadPadding(StMainStyle.DIP_200);
		mainScroller = new NativeMainScroller(this);
		mainScroller.setAllowXScroll(false);
		setScrollerBottomPadding();
		setSleekScroller(mainScroller);
		
		toolbar = new Toolbar(this);
		addSleek(toolbar);
		
		// The spinner is only created here and is added while a child loads.
		mainSpinner = new MainSpinner();
	}
	
	public void showToolbar(boolean grantVisible) {
		if (grantVisible && !toolbarEnabled) {
			addSleek(toolbar);
			toolbarEnabled = true;
		} else if (!grantVisible && toolbarEnabled) {
			removeSleek(toolbar);
			toolbarEnabled = false;
		}
	}
	
	public void setScrollerBottomPadding() {
		setScrollerBottomPadding(StMainStyle.DIP_30);
	}
	public void setScrollerBottomPadding(int bottomPadding) {
		mainScroller.setPaddingBottom(bottomPadding);
	}

	public NativeMainScroller getMainScroller() {
		return mainScroller;
	}

	public void refreshUiFromMode(boolean fullScreen, boolean updateMenu) {
		Window w = null;
		canvasKidsMode = SoldadorBiz.getProfileHandler().isActiveProfileForKids();
		// fullScreen only chooses the timing. A kids profile with fullScreen hides navigation now
		// and goes fullscreen after 1000 ms, while a kids profile without fullScreen still goes
		// fullscreen, just immediately. The delayed call reads canvasKidsMode when it runs, so a
		// mode change within that second wins.
		if (canvasKidsMode && fullScreen) {
			w = mDashboardActivity.getWindow();
			
			// Hide navigation first, then apply fullscreen after a delay.
			Compat.setWindowHideNavigation(w);
			
			mDashboardActivity.getUiHandler().postDelayed(
					() -> setFullscreenIfKidsMode(),
					1000
			);
			
		} else {
			setFullscreenIfKidsMode();
		}

		if (updateMenu) {
			toolbar.setKidsMode(canvasKidsMode);
			mDashboardActivity.getMenu().setMenuKidsMode(canvasKidsMode);
		}
	}
	
	private void setFullscreenIfKidsMode() {
		if (canvasKidsMode) {
			Compat.setWindowFullScreen(mDashboardActivity.getWindow());
		} else {
			Compat.setWindowFullScreenFalse(mDashboardActivity.getWindow());
		}
	}

	public void activityOnPause() {
		// No-op
	}
	
	public void activityOnResume() {
		if (dialogStack.size() > 0) {
			// Open dialogs are loaded again with the next pre-draw info.
			addPreDrawRun(info -> {
				for (ICanvasDialog dialog: dialogStack) {
					dialog.getISleekView().onSleekLoad(info);
				}
			});
		}

		reloadAllSleek();
	}
	
	public boolean activityOnBack() {
		// Back presses are handled in this order: dismiss the top dialog, then let the toolbar
		// consume the press, then toggle the menu for kids profiles or when the menu is visible.
		// Returning false leaves the press to the activity.
		if (dialogStack.size() > 0) {
			dialogStack.get(dialogStack.size() - 1).animateDismiss();
			return true;
		} else if (toolbar.activityOnBack()) {
			return true;
		} else if (SoldadorBiz.getProfileHandler().isActiveProfileForKids() || mDashboardActivity.isMenuVisible()) {
			toggleMainMenu();
			return true;
		}
		return false;
	}
	
	public ICanvasDialog getTopCanvasDialog() {
		if (dialogStack.isEmpty()) {
			return null;
		} else {
			return dialogStack.get(dialogStack.size() - 1);
		}
	}
	
	public void addCanvasDialog(ICanvasDialog dialog) {
		synchronized (lockObject) {
			// The menu is disabled by the first dialog and re-enabled when the last one is
			// removed, so nested dialogs do not toggle it repeatedly.
			if (dialogStack.isEmpty() && getMainMenu() != null) {
				// Disable main menu when the first dialog is added.
				getMainMenu().setEnabled(false);
			}
			dialogStack.add(dialog);
			addSleek(dialog.getISleekView());
		}
	}
	
	public void removeCanvasDialog(ICanvasDialog dialog) {
		synchronized (lockObject) {
			dialogStack.remove(dialog);
			removeSleek(dialog.getISleekView());
			if (dialogStack.isEmpty() && getMainMenu() != null) {
				// Enable main menu when no dialogs left.
				getMainMenu().setEnabled(true);
			}
		}
	}
	
	public void clearCanvasDialogStack() {
		synchronized (lockObject) {
			// Removing from the end keeps the remaining indices valid; the menu is re-enabled even
			// if the stack was already empty.
			for (int i = dialogStack.size() - 1; i >= 0; i--) {
				removeSleek(dialogStack.remove(i).getISleekView());
			}
			if (getMainMenu() != null) {
				getMainMenu().setEnabled(true);
			}
		}
	}
	
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		// Sizes and drawInfo are updated before the child and super are notified, so both see the
		// new dimensions; the scroll bounds are then checked again for the new size.
		setCanvasWidth(width);
		setCanvasHeight(height);

		// Keep drawInfo dimensions in sync with the new size.
		drawInfo.width = width;
		drawInfo.height = height;
		
		//Update canvas child.
		if (canvasChild != null) {
			canvasChild.onSleekCanvasSizeChanged(this);
		}

		super.onSizeChanged(width, height, oldWidth, oldHeight);

		mainScroller.isOutsideOfScrollBounds(true);
	}

	public void scrollerResetPosTop() {
		mainScroller.resetPosTop();
	}
	public void scrollerCheckScrollBounds() {
		mainScroller.isOutsideOfScrollBounds(true);
	}

	public void setCanvasChildFailed(String errorReason) {
		if (null == errorReason) {
			// A null reason falls back to the generic API failure message. The icon is the error
			// icon when online and the offline icon otherwise.
			errorReason = Ton.get().failedApiCallGenericMsg();
		}
		setCanvasChild(CanvasChildInfoFragment.buildCanvasChildFragment(
				this,
				(Ton.get().isOnline() ? R.drawable.error_icon : R.drawable.offline_icon),
				errorReason,
				CanvasChildInfoFragment.InfoButtonAction.GoToDownloads
		));
	}
	
	public void setCanvasChildEmptyResults(String emptyText, int iconRes) {
		// The info button leads to the kids listing for kids profiles and to magazines otherwise.
		setCanvasChild(CanvasChildInfoFragment.buildCanvasChildFragment(
				this,
				iconRes,
				emptyText,
				SoldadorBiz.getProfileHandler().isActiveProfileForKids() ? CanvasChildInfoFragment.InfoButtonAction.GoToKidsAll : CanvasChildInfoFragment.InfoButtonAction.GoToMagazines
		));
	}
	
	public IMainCanvasChild getCanvasChild() {
		return canvasChild;
	}
	
	public void unloadCanvasChild(Runnable onWipeRun) {
		if (canvasChild != null) {
			// The child is told at once, but its views are only removed on the next pre-draw.
			// drawChild is captured so that a child set in between is not the one removed.
			this.canvasChild.canvasUnloadStart();
		}
		final IMainCanvasChild drawChild = canvasChild;
		
		addPreDrawRun(() -> {
			// Wipe!
			if (drawChild != null) {
				drawChild.canvasRemoveViews(MainCanvas.this);
			}
			
			// Update scrollbounds.
			reloadScrollEdges();
			
			if (onWipeRun != null) {
				onWipeRun.run();
			}
		});
	}
	
	public void setCanvasChild(final IMainCanvasChild newCanvasChild) {
		// Clear the stored active view state.
		AppState.removeState(getActivityId(), "main_canvas_active_view");
		
		// Each call stamps itself. For example, if call A stamps 1000 and call B then stamps 1500,
		// A's finished load compares 1000 with 1500, returns, and leaves the spinner and flag for
		// B.
		final long ts = lastSetCanvasChildTs = System.currentTimeMillis();

		// Add top-margin to cater for toolbar.
		getSleekScroller().setMarginTop(StMainStyle.TOOLBAR_HEIGHT);

		// Show spinner.
		if (!loadingCanvasChild && newCanvasChild.shouldShowMainSpinner()) {
			addSleek(mainSpinner);
		}
		loadingCanvasChild = true;
		
		// Select, unload and reset.
		unloadCanvasChild(null);
		this.mainScroller.resetPosTop();
		// The assignment comes after unloadCanvasChild, so the old child and not the new one is
		// captured for removal.
		this.canvasChild = newCanvasChild;

		canvasChild.canvasLoadStart(this);
		
		RunObject bgTask = params -> newCanvasChild.canvasBgLoad(MainCanvas.this);
		
		final RunObject postTask = result -> {
			addPreDrawRun(info -> {
				if (ts != lastSetCanvasChildTs) {
					// Newer canvas calls registered. Skip drawing.
					return;
				}

				removeSleek(mainSpinner);
				loadingCanvasChild = false;

				// result is whatever canvasBgLoad returned, and the branches below allow it to be
				// null.
				CanvasLayoutData layoutData = (CanvasLayoutData) result;

				//Add views.
				if (newCanvasChild.canvasAddViews(MainCanvas.this, layoutData)) {
					if (layoutData != null && layoutData.offline) {
						// Offline warning.
						Ton.get().showToast(AppResources.getString(R.string.general_you_are_offline), true);
					}

					// Reload scroll edges.
					reloadScrollEdges();
					reloadAllSleek();
				} else {
					//Show blank canvas info fragment.
					if (layoutData != null && layoutData.hasEmptyResults()) {
						setCanvasChildEmptyResults(layoutData.getEmptyMessage(), layoutData.getEmptyIconRes());
					} else {
						setCanvasChildFailed(layoutData != null ? layoutData.getErrorMessage() : null);
					}
				}
			});
			return null;
		};
		
		AppAsyncStack.STACK_HUNDRED.postTask(bgTask, postTask);
	}
	
	public void toggleMainMenu() {
		mDashboardActivity.toggleMenu();
	}
	
	public Toolbar getToolbar() {
		return toolbar;
	}

	public SideMenuFragment getMainMenu() {
		return mDashboardActivity.getMenu();
	}

	/**
	 * The size accessors share lockObject with the dialog stack methods, so readers on other
	 * threads see the latest size written by onSizeChanged.
	 */
	public int getCanvasWidth() {
		synchronized (lockObject) {
			return canvasWidth;
		}
	}

	public int getCanvasHeight() {
		synchronized (lockObject) {
			return canvasHeight;
		}
	}

	public void setCanvasWidth(int canvasWidth) {
		synchronized (lockObject) {
			this.canvasWidth = canvasWidth;
		}
	}

	public void setCanvasHeight(int canvasHeight) {
		synchronized (lockObject) {
			this.canvasHeight = canvasHeight;
		}
	}
}
