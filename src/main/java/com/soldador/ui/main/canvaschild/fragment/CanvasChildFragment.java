/*
 * Adapts a PillarContainer to the main canvas child lifecycle. setMainFragment registers this
 * object as the container's view-creation listener. canvasLoadStart stores the canvas and sets the
 * toolbar title. canvasAddViews configures the toolbar and asks the container to attach itself.
 * Once the container's view exists, onViewCreated wraps it in a SleekNativeView and adds it to the
 * canvas. canvasRemoveViews restores the toolbar defaults and detaches both views.
 */
package com.soldador.ui.main.canvaschild.fragment;

import android.view.View;

import com.soldador.global.stpo.Ton;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.base.androidui.SleekNativeView;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.pillar.PillarContainer;
import com.soldador.ui.main.MainCanvas;
import com.soldador.ui.main.StMainStyle;
import com.soldador.ui.main.canvaschild.CanvasLayoutData;
import com.soldador.ui.main.canvaschild.IMainCanvasChild;

public class CanvasChildFragment implements IMainCanvasChild, PillarContainer.ViewCreationListener {

	private PillarContainer mMainFragment;
	private SleekNativeView<View> mMainFragmentWrappedView;
	private MainCanvas mMainCanvas;

	/**
	 * Once set, onViewCreated ignores any container view that is created after removal, so it is
	 * never added to the canvas.
	 */
	private boolean mRemovedViews = false;

	private String mTitleText;
	private boolean mShowToolbar = true;
	private boolean mAllowOffline = true;
	
	private boolean mShowDownload = true;
	
	/**
	 * Must run before the canvas lifecycle methods, because canvasAddViews and canvasRemoveViews
	 * dereference mMainFragment. The listener registration is what makes onViewCreated fire.
	 */
	public CanvasChildFragment setMainFragment(PillarContainer mMainFragment) {
		this.mMainFragment = mMainFragment;
		this.mMainFragment.setViewCreationListener(this);
		return this;
	}
	
	public CanvasChildFragment setTitle (int titleResId) {
		return this.setTitle(AppResources.getString(titleResId));
	}
	
	public CanvasChildFragment setTitle (String titleText) {
		mTitleText = titleText;
		return this;
	}
	
	public String getTitle () {
		return mTitleText;
	}
	
	public CanvasChildFragment setShowToolbar(boolean toolbarVisible) {
		mShowToolbar = toolbarVisible;
		return this;
	}

	public CanvasChildFragment setAllowOffline(boolean allowOffline) {
		this.mAllowOffline = allowOffline;
		return this;
	}
	
	// Implemented methods

	@Override
	public void canvasLoadStart(MainCanvas canvas) {
		this.mMainCanvas = canvas;

		if (mTitleText != null && mMainCanvas != null) {
			mMainCanvas.getToolbar().setTitleText(mTitleText);
		}
	}

	@Override
	public void canvasUnloadStart() {
	}

	@Override
	public CanvasLayoutData canvasBgLoad(MainCanvas canvas) {
		return null;
	}

	@Override
	public boolean canvasAddViews(MainCanvas canvas, CanvasLayoutData layoutData) {
		// Refuses only when the device is offline and this child disallows offline use; if either
		// check passes, the child proceeds.
		if (!Ton.get().isOnline() && !mAllowOffline) {
			return false;
		}
		
		if (canvas != null) {
			canvas.getToolbar().setDownloadVisible(mShowDownload);
			canvas.showToolbar(mShowToolbar);
		}
		
		// Attaches to the canvas stored by canvasLoadStart, so that call must come first. The
		// Sleek itself is added later, in onViewCreated.
		mMainFragment.addToViewGroup(mMainCanvas);
		return true;
	}
	
	@Override
	public void onViewCreated(View mainView) {
		if (mRemovedViews) {
			return;
		}
		
		mMainFragmentWrappedView = getWrappedFragmentView(mainView);
		mMainCanvas.addSleek(mMainFragmentWrappedView);
	}

	@Override
	public void canvasRemoveViews(MainCanvas canvas) {
		// Puts the toolbar back to its defaults (visible, menu mode, no custom title, download
		// shown) so the next child starts clean.
		if (canvas != null) {
			canvas.showToolbar(true);
			canvas.getToolbar().setMenuMode();
			canvas.getToolbar().getTitleHolder().setCustomTitle(null);
			canvas.getToolbar().setDownloadVisible(true);
		}
		
		mMainFragment.removeFromViewGroup();
		mMainCanvas.removeSleek(mMainFragmentWrappedView);
		mRemovedViews = true;
	}

	@Override
	public boolean shouldShowMainSpinner() {
		return false;
	}

	@Override
	public void onSleekCanvasSizeChanged(MainCanvas canvas) {

	}
	
	// Private methods
	
	private SleekNativeView<View> getWrappedFragmentView(View mainFragmentView) {
		// Wraps the native view so the Sleek canvas can position it, and refreshes its bounds when
		// focus changes.
		SleekNativeView<View> wrappedView = new SleekNativeView<View>(
				mainFragmentView,
				true,
				true,
				false,
				0,
				true);
		wrappedView.setOnFocusChangeRefreshBounds();
		// Pins the view to the left edge at full canvas width. Only the vertical layout depends on
		// mShowToolbar.
		wrappedView.getLayout()
				.setLayPosX(11, 0, null, 0f)
				.setLaySizeW(11, 0, null, 1f);
		if (mShowToolbar) {
			// Place the view below the toolbar
			wrappedView.getLayout()
					.setLayPosY(1, StMainStyle.TOOLBAR_HEIGHT, null)
					.setLaySizeH(11, StMainStyle.TOOLBAR_HEIGHT, null, 1f);
		}else{
			wrappedView.getLayout()
					.setLayPosY(11, 0, null, 0f)
					.setLaySizeH(11, 0, null, 1f);
		}

		return wrappedView;
	}
	
}
