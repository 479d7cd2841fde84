/*
 * Shows an image, a description and an optional action button inside a PillarContainer.
 * buildCanvasChildFragment wraps it in a CanvasChildFragment. onCreateView inflates the layout,
 * binds the fields set earlier, and lifts the button above the subscription banner. A button click
 * routes through mAction to the canvas main menu. A configuration change hides the image on phones
 * in landscape and reapplies the margin.
 */
package com.soldador.ui.main.canvaschild.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldador.global.stpo.Ton;
import com.soldador.main.R;
import com.soldador.support.compat.CompatScreen;
import com.soldador.support.pillar.PillarContainer;
import com.soldador.ui.general.SubscriptionBanner;
import com.soldador.ui.main.MainCanvas;

public class CanvasChildInfoFragment extends PillarContainer implements View.OnClickListener {

    public enum InfoButtonAction {
        None,
        GoToDownloads,
        GoToMagazines,
        GoToKidsAll
    }

	private int mImageResId;
	private String mDescription;
	private InfoButtonAction mAction;

	private ImageView mImage;
	private Button mButton;
	private MainCanvas mMainCanvas;
	private View mRoot;

	/**
	 * -1 means the layout's own margin has not been captured yet. Keeping that original margin
	 * stops repeated calls from stacking banner heights.
	 */
	private int mButtonBottomMargin = -1;

	/**
	 * All setters run before the view is created, since setupView reads them. The canvas is kept
	 * for onClick.
	 */
	public static CanvasChildFragment buildCanvasChildFragment (MainCanvas mainCanvas, int drawableRes, String description, InfoButtonAction action) {
		return new CanvasChildFragment().setMainFragment(new CanvasChildInfoFragment(mainCanvas.getContext())
				.setMainCanvas(mainCanvas)
				.setDescription(description)
				.setImageResId(drawableRes)
				.setAction(action));
	}
	
	public CanvasChildInfoFragment(Context context) {
		super(context);
	}
	
	public CanvasChildInfoFragment setImageResId(int mImageResId) {
		this.mImageResId = mImageResId;
		return this;
	}
	
	public CanvasChildInfoFragment setDescription(String mDescription) {
		this.mDescription = mDescription;
		return this;
	}
	
	public CanvasChildInfoFragment setAction(InfoButtonAction mAction) {
		this.mAction = mAction;
		return this;
	}
	
	public CanvasChildInfoFragment setMainCanvas(MainCanvas mainCanvas) {
		this.mMainCanvas = mainCanvas;
		return this;
	}
	
	// Implemented methods
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		mRoot = inflater.inflate(
				R.layout.fragment_canvas_child_info,
				container,
				false);

		setupView();
		setBottomMargin();
		
		return mRoot;
	}
	
	// Private methods
	
	private void setupView() {
		mImage = (ImageView)mRoot.findViewById(R.id.info_image);
		mImage.setImageResource(mImageResId);
		
		((TextView)mRoot.findViewById(R.id.info_description)).setText(mDescription);

		mButton = (Button)mRoot.findViewById(R.id.info_go_to_button);
		
		// mAction must be non-null, because a switch on a null enum throws NullPointerException.
		switch (mAction) {
		case None:
			mButton.setVisibility(View.GONE);
			break;
		case GoToDownloads:
			mButton.setText(R.string.general_go_to_downloads);
			mButton.setOnClickListener(this);
			break;
		case GoToMagazines:
			// The magazines and kids buttons appear only if the device is online when the view is
			// created; otherwise they are hidden.
			if (Ton.get().isOnline()) {
				mButton.setText(R.string.general_go_to_magazines);
				mButton.setOnClickListener(this);
			}else{
				mButton.setVisibility(View.GONE);
			}
			break;
		case GoToKidsAll:
			if (Ton.get().isOnline()) {
				mButton.setText(R.string.general_go_to_kids_all);
				mButton.setOnClickListener(this);
			}else{
				mButton.setVisibility(View.GONE);
			}
			break;
		}
	}
	
	private void setBottomMargin() {
		int subBannerHeight = SubscriptionBanner.getBannerHeight();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mButton.getLayoutParams();

		// Remember the original margin from the layout
		if (mButtonBottomMargin == -1) {
			mButtonBottomMargin = lp.bottomMargin;
		}

		// With an original margin of 16 and a banner height of 50 this gives 66, and a second call
		// still gives 66.
		lp.bottomMargin = mButtonBottomMargin + subBannerHeight;

		mButton.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		// Only the magazines and kids actions navigate, through the main menu of the canvas given
		// to setMainCanvas.
		switch (mAction) {
		case None:
			break;
		case GoToDownloads:
			break;
		case GoToMagazines:
			mMainCanvas.getMainMenu().loadForcedMagazinesView();
			break;
		case GoToKidsAll:
			mMainCanvas.getMainMenu().loadKidsHome(true);
		}
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Hides the image only on non-tablets in landscape; tablets and portrait always show it.
		if (!CompatScreen.isDeviceTablet(getActivity()) && CompatScreen.isLandscapeMode(getActivity())) {
			mImage.setVisibility(View.GONE);
		} else {
			mImage.setVisibility(View.VISIBLE);
		}
		
		// Recomputes the margin from the remembered original plus the current banner height.
		setBottomMargin();
	}
	
}
