/*
 * Shows a centred dialog panel with a dark header (optional bitmap, title, description), a
 * vertical scroll area for items and an optional create-profile button at the bottom. Items arrive
 * through setScrollItems; a null or empty list puts a spinner in the scroll area and marks the
 * panel as loading. Each canvas resize recomputes the total height from the header, the scroll
 * content's bottom edge, the padding and the bottom area. It asks ProfileDialog to animate to that
 * height when not loading and the size changed. Once the panel is attached, an EVENT_DISMISS
 * happening on its canvas triggers a 3D flip-away that ends by removing the panel from its parent.
 */
package com.soldador.ui.profile;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;

import com.soldador.lib.happening.Happening;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.animation.SAVpercent;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.main.R;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.sleekcanvas.base.SleekNativeScrollView;
import com.soldador.support.sleekcanvas.base.SleekSpinner;
import com.soldador.support.sleekcanvas.sleekviews.SleekImageIcon;
import com.soldador.ui.main.StMainStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProfileContainer extends SleekBaseComposite {
	
	// Event
	
	public static final String EVENT_DISMISS = Happening.getEventName(ProfileContainer.class, "dismiss");
	
	// Anim
	
	public static final int ANIM_DISMISS_DURATION = StMainStyle.ANIM_ANDROID_MEDIUM;
	
	// Data
	private ProfileDialog mProfileDialog;
	
	/**
	 * True while the scroll area holds only the spinner; it freezes mTotalHeight on resize and
	 * blocks height animations.
	 */
	private boolean mLoading = false;
	/**
	 * Height the dialog animates to: the constructor value at first, later recomputed from content
	 * in onSleekCanvasResize.
	 */
	private int mTotalHeight;
	private int mHeaderHeight;
	private int mBottomPaddingHeight;
	/**
	 * Space kept under the scroll area for the button: DIP_50 for the button plus DIP_32 above and
	 * below, or 0 without it.
	 */
	private int mBottomLayoutHeight;
	
	// Views
	private SleekColorArea mBgArea;
	private SleekColorArea mHeaderTop;
	private SleekColorArea mHeaderBottom;
	private SleekViewText mTitleLabel;
	private SleekViewText mDescLabel;
	private SleekViewText mDontShowAgainLabel;
	//
	private BorderTextButton mCreateProfileButton;
	private SleekNativeScrollView mScrollView;
	private SleekSpinner mSleekSpinner;
	
	public ProfileContainer(ProfileDialog pProfileDialog, int pTotalHeight, int pHeaderHeightAddition, int pBottomPaddingHeight, Bitmap pBitmap, String pTitle, String pDescription, boolean pIncludeButton) {
		super(true, 1);
		int pHeaderBmpHeight = pBitmap != null ? pBitmap.getHeight() : 0;
		// Params
		mProfileDialog = pProfileDialog;
		mTotalHeight = pTotalHeight;
		// The bitmap height is part of the header, so the image sits inside the dark header.
		mHeaderHeight = pHeaderBmpHeight + pHeaderHeightAddition;
		mBottomPaddingHeight = pBottomPaddingHeight;
		
		// Init
		setLoadOnAdd(true);
		setDimensionIgnoreBounds(true);
		setSleekBounds(0, 0, StMainStyle.DIP_400, mTotalHeight);
		getLayout()
				.x(SL.X.POS_CENTER, 0, null)
				.y(SL.Y.POS_CENTER, 0, null)
				.setPostApplyRun(pCanvasInfo -> {
					// Clamps the panel to the canvas after layout: if wider it takes the full
					// width at x 0, if taller the full height at y 0, if both it fills the canvas.
					// E.g. a DIP_400 panel on a narrower canvas gets x 0 and the canvas width,
					// keeping its y and height.
					boolean vSplitW = getSleekW() > pCanvasInfo.width;
					boolean vSplitH = getSleekH() > pCanvasInfo.height;
					if (vSplitW && vSplitH) {
						setSleekBounds(0, 0, pCanvasInfo.width, pCanvasInfo.height);
					} else if (vSplitW) {
						setSleekBounds(0, getSleekY(), pCanvasInfo.width, getSleekH());
					} else if (vSplitH) {
						setSleekBounds(getSleekX(), 0, getSleekW(), pCanvasInfo.height);
					}
				});
		
		// Views:
		
		// Bg
		mBgArea = new SleekColorArea(Color.WHITE, true, true, true, false, 0);
		mBgArea.setRounded(true, StMainStyle.DIP_2);
		mBgArea.getTouchHandler().setClickActionNone();
		mBgArea.getLayout()
				.w(SL.W.MATCH_PARENT, 0, this)
				.h(SL.H.MATCH_PARENT, 0, this);
		addSleek(mBgArea);
		//
		mHeaderTop = new SleekColorArea(0xFF373742, true, true, false, false, 0);
		mHeaderTop.setRounded(true, StMainStyle.DIP_2);
		mHeaderTop.getLayout()
				.w(SL.W.MATCH_PARENT, 0, mBgArea)
				.h(SL.H.ABSOLUTE, mHeaderHeight - StMainStyle.DIP_20, null);
		addSleek(mHeaderTop);
		//
		mHeaderBottom = new SleekColorArea(0xFF373742, true, true, false, false, 0);
		mHeaderBottom.getLayout()
				.y(SL.Y.ABSOLUTE, StMainStyle.DIP_20, mBgArea)
				.w(SL.W.MATCH_PARENT, 0, mBgArea)
				.h(SL.H.ABSOLUTE, mHeaderHeight - StMainStyle.DIP_20, null);
		addSleek(mHeaderBottom);
		
		// Header:
		int vHeaderTitleHeight = StMainStyle.DIP_19 + StMainStyle.DIP_19;
		int vHeaderMargin = StMainStyle.DIP_10;
		// The description gets what is left of the header, e.g. bitmap 60 plus addition 100 gives
		// header 160, and with title 38 and margin 10 the description gets 52.
		int vHeaderDescHeight = mHeaderHeight - vHeaderTitleHeight - vHeaderMargin - pHeaderBmpHeight;
		
		// Desc
		SleekColorArea vHeaderDescArea = new SleekColorArea(Color.TRANSPARENT, false, true, false, false, 0);
		vHeaderDescArea.getLayout()
				.y(SL.Y.ABSOLUTE, vHeaderTitleHeight + vHeaderMargin + pHeaderBmpHeight, mTitleLabel)
				.w(SL.W.MATCH_PARENT, 0, mBgArea)
				.h(SL.H.ABSOLUTE, vHeaderDescHeight, null);
		addSleek(vHeaderDescArea);
		//
		mDescLabel = new SleekViewText(true, false, false, 0);
		mDescLabel
			.setTextString(pDescription)
			.setTextColor(Color.WHITE)
			.setTextSize(StMainStyle.DIP_15)
			.setTextLineHeight(StMainStyle.DIP_20)
			.setTextTypeface(StMainStyle.ROBOTO)
			.setTextAlignInt(2)
			.setTextAlignVertInt(2)
			.setWrapHeight(true)
			.initText();
		// Inset DIP_10 on each side (x DIP_10, width minus DIP_20) and centred vertically in the
		// transparent description area.
		mDescLabel.getLayout()
				.x(SL.X.ABSOLUTE, StMainStyle.DIP_10, vHeaderDescArea)
				.y(SL.Y.POS_CENTER, 0, vHeaderDescArea)
				.w(SL.W.MATCH_PARENT, StMainStyle.DIP_20, vHeaderDescArea)
				.h(SL.H.MATCH_PARENT, 0, vHeaderDescArea);
		addSleek(mDescLabel);
		
		// Title
		mTitleLabel = new SleekViewText(true, false, false, 0);
		mTitleLabel
			.setTextString(pTitle.toUpperCase(Locale.ENGLISH))
			.setTextColor(Color.WHITE)
			.setTextSize(StMainStyle.DIP_19)
			.setTextLineHeight(StMainStyle.DIP_19)
			.setTextTypeface(StMainStyle.ROBOTO_BOLD)
			.setTextAlignInt(2)
			.setTextAlignVertInt(2)
			.setWrapHeight(true)
			.initText();
		mTitleLabel.getLayout()
				.x(SL.X.ABSOLUTE, StMainStyle.DIP_10, null)
				.y(SL.Y.NORTH_OF, vHeaderMargin, mDescLabel)
				.w(SL.W.MATCH_PARENT, StMainStyle.DIP_20, mBgArea)
				.h(SL.H.ABSOLUTE, vHeaderTitleHeight, null);
		addSleek(mTitleLabel);
		
		// Content:
		
		int vCreateProfileH = StMainStyle.DIP_50 + StMainStyle.DIP_32 + StMainStyle.DIP_32;
		// Must be set before the scroll view is laid out, because its height subtracts this.
		mBottomLayoutHeight = pIncludeButton ? vCreateProfileH : 0;
		
		// Sleek list
		mScrollView = new SleekNativeScrollView(mProfileDialog.getContext(), true, 0, SleekNativeScrollView.ScrollViewDirection.ScrollVertical);
		mScrollView.getLayout()
				.y(SL.Y.ABSOLUTE, mHeaderHeight, null)
				.w(SL.W.MATCH_PARENT, 0, mBgArea)
				.h(SL.H.MATCH_PARENT, mHeaderHeight + mBottomLayoutHeight, mBgArea);
		addSleek(mScrollView);
		
		// Header image
		if (pBitmap != null) {
			SleekImageIcon vHeaderImageIcon = new SleekImageIcon(pBitmap, false, false, false, 0);
			vHeaderImageIcon.getLayout()
					.x(SL.X.POS_CENTER, 0, mTitleLabel)
					.setPostApplyRun(pCanvasInfo -> vHeaderImageIcon.setSleekBounds(vHeaderImageIcon.getSleekX(), 
							(mTitleLabel.getSleekY() - vHeaderImageIcon.getSleekH()) / 2f, 
							vHeaderImageIcon.getSleekW(),
							vHeaderImageIcon.getSleekH()));
			addSleek(vHeaderImageIcon);
		}
		
		// Create ProfileButton
		if (pIncludeButton) {
			mCreateProfileButton = new BorderTextButton(true, 0, AppResources.getString(R.string.profiles_create_profile), Color.WHITE, 0xFFE1E1E1, 0xFF40404D, 
					StMainStyle.DIP_17, StMainStyle.DIP_6, () -> mProfileDialog.setModeCreateType());
			mCreateProfileButton.getLayout()
					.x(SL.X.POS_CENTER, 0, mBgArea)
					.y(SL.Y.PARENT_BOTTOM, StMainStyle.DIP_32, mBgArea)
					.w(SL.W.PERCENT, 0, mBgArea, 0.5f)
					.h(SL.H.ABSOLUTE, StMainStyle.DIP_50, null);
			addSleek(mCreateProfileButton);
		}
		
		// Init parent added
		setParentDidAddListener((pSleekCanvas, pParentId) -> Happening.addListener(new HappeningListener(
				pHappeningData -> {
					animateDismiss();
					return null;
				}, 
				EVENT_DISMISS, pSleekCanvas.getUiParentId())));
	}
	
	// Sleek
	
	@Override
	public void onSleekCanvasResize(SleekCanvasInfo pCanvasInfo) {
		// Read before super updates the stored canvas size, so a change can be detected.
		int vPrevCanvasH = getCanvasHeight();
		int vPrevCanvasW = getCanvasWidth();
		super.onSleekCanvasResize(pCanvasInfo);
		boolean vOrientationChanged = vPrevCanvasW != pCanvasInfo.width || vPrevCanvasH != pCanvasInfo.height;
		int vPrevTotalH = mTotalHeight;
		// Sum of header, the scroll content's bottom edge, padding and the button area; the scroll
		// content decides how tall the panel wants to be.
		int vNewTotalHeight = mHeaderHeight + (int) mScrollView.getContentBottomEdge() + mBottomPaddingHeight + mBottomLayoutHeight;
		// While loading the spinner's content would give a wrong height, so it is kept unless no
		// real height exists yet (below 1).
		if (!mLoading || mTotalHeight < 1) {
			mTotalHeight = vNewTotalHeight;
		}
		// Animates on a canvas size change or a new height, never while loading.
		if (!mLoading && (vOrientationChanged || vPrevTotalH != mTotalHeight)) {
			mProfileDialog.animateToTotalHeight(pCanvasInfo.drawTimestamp, this);
		}
	}
	
	private void animateDismiss() {
		// Init anim
		setSleekAnimView(new SAVpercent(ANIM_DISMISS_DURATION, false, System.currentTimeMillis(), new SAVpercent.PercentDrawView() {
			@Override
			public void percentDrawStart(float pPercent, Sleek pSleek, Canvas pCanvas, SleekCanvasInfo pCanvasInfo) {
				// Exponent 0.9 makes the rotation advance slightly faster early on than a linear
				// ramp.
				float vCurvePercent = (float) Math.pow(pPercent, 0.9d);
				
				// Transform canvas
				pCanvas.save();
				// Center point
				float vCenterX = pSleek.getSleekX() + pSleek.getSleekW() / 2f;
				// The pivot sits DIP_100 below the canvas bottom, so rotating about the x axis
				// swings the panel back and away around that point.
				float vCenterY = pCanvasInfo.height + StMainStyle.DIP_100;
				// Translate
				pCanvas.translate(vCenterX, vCenterY);
				// Transform the canvas using a 3D camera object
				Camera vCamera = new Camera();
				// Reaches 90 degrees at the end, leaving the panel edge-on and not visible.
				vCamera.rotate(90f * vCurvePercent, 0f, 0f);
				// Moves the camera farther back than Camera's default z of -8, softening
				// perspective distortion during the turn.
				vCamera.setLocation(0f, 0f, -24f);
				vCamera.applyToCanvas(pCanvas);
				// Translate back
				pCanvas.translate(-vCenterX, -vCenterY);
			}
			@Override
			public void percentDrawEnd(float pPercent, Sleek pSleek, Canvas pCanvas, SleekCanvasInfo pCanvasInfo) {
				// Restore canvas
				pCanvas.restore();
				// Remove from parent
				if (pPercent == 1f) {
					ProfileContainer.this.parentRemove(true);
				}
			}
		}, ISleekDrawView.NO_DRAW));
	}
	
	// Setters
	
	public void setScrollItem(Sleek pSleek) {
		List<Sleek> pSleekList = new ArrayList<>(1);
		pSleekList.add(pSleek);
		setScrollItems(pSleekList);
	}
	
	public void setScrollItems(List<Sleek> pSleekList) {
		// Old items are cleared first, so each call replaces the whole list instead of adding to
		// it.
		mScrollView.removeSleekAll();
		if (pSleekList == null || pSleekList.size() == 0) {
			// Loading
			setLoading(true);
			mScrollView.calcBounds(null);
			return;
		}
		// Add
		setLoading(false);
		for (Sleek vSleek : pSleekList) {
			mScrollView.addSleek(vSleek);
		}
		mScrollView.calcBounds(null);
		// Both the scroll view and the panel relayout, so the resize path can recompute the total
		// height from the new content.
		mScrollView.requestLayout();
		requestLayout();
	}
	
	private void setLoading(boolean pShow) {
		// No-op when the state is unchanged, so repeated empty lists do not stack spinners.
		if (mLoading == pShow) {
			return;
		}
		mLoading = pShow;
		if (mLoading) {
			mSleekSpinner = new SleekSpinner(AppResources.getBitmap(R.drawable.spinner_gray));
			mSleekSpinner.setSpinnerParentView(mScrollView, false);
			mScrollView.addSleek(mSleekSpinner);
		} else {
			mScrollView.removeSleek(mSleekSpinner);
			mSleekSpinner = null;
		}
	}
	
	// Getters
	
	public int getTotalHeight() {
		return mTotalHeight;
	}
	
	// One Profile Mode
	
	public void setOneProfileMode(boolean pShowDontShowButton) {
		// Drops the label from any earlier call so repeated calls do not add a second one.
		removeSleek(mDontShowAgainLabel);
		if (!pShowDontShowButton) {
			// Just adjust cr. profile button pos
			mCreateProfileButton.getLayout()
					.y(SL.Y.PARENT_BOTTOM, StMainStyle.DIP_32, mBgArea);
			mCreateProfileButton.requestLayout();
			return;
		}
		// Move cr. profile button pos
		mCreateProfileButton.getLayout()
				.y(SL.Y.PARENT_BOTTOM, StMainStyle.DIP_50, mBgArea);
		mCreateProfileButton.requestLayout();
		
		// Add dont show
		mDontShowAgainLabel = new SleekViewText(true, true, false, 0);
		mDontShowAgainLabel
			.setTextString(AppResources.getString(R.string.profiles_dont_show_again))
			.setTextColor(0xFF0077FF)
			.setTextSize(StMainStyle.DIP_15)
			.setTextLineHeight(StMainStyle.DIP_15)
			.setTextTypeface(StMainStyle.ROBOTO)
			.setTextAlignInt(2)
			.setTextAlignVertInt(2)
			.setWrapWidth(true)
			.initText();
		// The first two actions fade the text to red and back to its blue. The third stores the
		// opt-out, broadcasts EVENT_DISMISS so the flip starts, selects profile -1, then dismisses
		// the dialog after ANIM_DISMISS_DURATION so the flip can finish.
		mDontShowAgainLabel.getTouchHandler().setClickAction(
				() -> mDontShowAgainLabel.setSleekAnimView(new SAVpercent(StMainStyle.ANIM_ANDROID_SHORT, false, System.currentTimeMillis(), 
						SAVpercent.getAnimColors(
								mDontShowAgainLabel.getTextPaint(), 
								mDontShowAgainLabel.getTextPaint().getColor(), 
						Color.RED), ISleekDrawView.NO_DRAW)),
				() -> mDontShowAgainLabel.setSleekAnimView(new SAVpercent(StMainStyle.ANIM_ANDROID_SHORT, false, System.currentTimeMillis(), 
						SAVpercent.getAnimColors(
								mDontShowAgainLabel.getTextPaint(), 
								mDontShowAgainLabel.getTextPaint().getColor(), 
						0xFF0077FF), ISleekDrawView.NO_DRAW)),
				() -> {
					// Remove forever
					ProfileDialog.setDontShowAgain();
					// Animate out
					Happening.sendEvent(mSlkCanvas.getUiParentId(), EVENT_DISMISS);
					// Select no profile
					mProfileDialog.selectProfile(-1);
					// Delayed dismiss
					AppActivity.getUiHandler().postDelayed(
							() -> mProfileDialog.dismiss(), 
							ANIM_DISMISS_DURATION);
				});
		// Placed directly south of the button, DIP_50 tall, which fills the extra DIP_18 of the
		// raised button position plus the usual DIP_32 margin.
		mDontShowAgainLabel.getLayout()
				.x(SL.X.POS_CENTER, 0, mCreateProfileButton)
				.y(SL.Y.SOUTH_OF, 0, mCreateProfileButton)
				.w(SL.W.MATCH_PARENT, StMainStyle.DIP_20, mBgArea)
				.h(SL.H.ABSOLUTE, StMainStyle.DIP_50, null);
		addSleek(mDontShowAgainLabel);
	}
}
