/*
 * Shows two pages side by side as one spread, using two Fresco image views in a horizontal
 * LinearLayout that each take half the width. Only the outer corners are rounded, the left ones on
 * the west view and the right ones on the east, so the pair looks like one rounded rectangle.
 * setImages gives both views the same aspect ratio and loads the left and right urls;
 * RudiPublicationView calls it in two-page mode.
 */
package com.soldador.ui.rudi.view;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.soldador.support.pillar.StPillar;
import com.soldador.ui.main.StMainStyle;

public class RudiSpreadView extends LinearLayout {

	private SimpleDraweeView mDraweeViewWest;
	private SimpleDraweeView mDraweeViewEast;

	public RudiSpreadView(Context context) {
		super(context);
		
		setOrientation(HORIZONTAL);
		
		mDraweeViewWest = new SimpleDraweeView(context);
		mDraweeViewWest.setId(StPillar.generateAndroidViewId());
		mDraweeViewWest.setBackgroundColor(0xFF40404D);
		RoundingParams roundingParams = new RoundingParams();
		roundingParams.setRoundingMethod(RoundingParams.RoundingMethod.OVERLAY_COLOR);
		// Radii are given as top-left, top-right, bottom-right, bottom-left, so only the left
		// corners are rounded here.
		roundingParams.setCornersRadii(StMainStyle.DIP_2, 0, 0, StMainStyle.DIP_2);
		roundingParams.setOverlayColor(0xFF22222C);
		mDraweeViewWest.getHierarchy().setRoundingParams(roundingParams);
		mDraweeViewWest.getHierarchy().setPlaceholderImage(new RudiPlaceholderDrawable());
		LayoutParams spreadLayoutParamsLeft = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Both views are MATCH_PARENT with weight 0.5, so for a 400 px row each measures 400 + 0.5
		// × (400 − 800) = 200 px.
		spreadLayoutParamsLeft.weight = 0.5f;
		addView(mDraweeViewWest, spreadLayoutParamsLeft);
		
		mDraweeViewEast = new SimpleDraweeView(context);
		mDraweeViewEast.setId(StPillar.generateAndroidViewId());
		mDraweeViewEast.setBackgroundColor(0xFF40404D);
		RoundingParams roundingParamsRight = new RoundingParams();
		roundingParamsRight.setRoundingMethod(RoundingParams.RoundingMethod.OVERLAY_COLOR);
		// The mirror of the west view: only the top-right and bottom-right corners are rounded.
		roundingParamsRight.setCornersRadii(0, StMainStyle.DIP_2, StMainStyle.DIP_2, 0);
		roundingParamsRight.setOverlayColor(0xFF22222C);
		mDraweeViewEast.getHierarchy().setRoundingParams(roundingParamsRight);
		mDraweeViewEast.getHierarchy().setPlaceholderImage(new RudiPlaceholderDrawable());
		LayoutParams spreadLayoutParamsRight = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		spreadLayoutParamsRight.weight = 0.5f;
		spreadLayoutParamsRight.gravity = Gravity.RIGHT;
		addView(mDraweeViewEast, spreadLayoutParamsRight);
	}

	public void setImages(float aspectRatio, String leftUrl, String rightUrl) {
		// Both halves get the same ratio so that, at equal widths, they also have equal heights.
		mDraweeViewWest.setAspectRatio(aspectRatio);
		mDraweeViewWest.setImageURI(Uri.parse(leftUrl));
		mDraweeViewEast.setAspectRatio(aspectRatio);
		mDraweeViewEast.setImageURI(Uri.parse(rightUrl));
	}
}
