/*
 * Shows a guest sign-up banner across the bottom of its canvas, with create-account and sign-in
 * buttons that open the authentication dialog in the matching mode. On tablets the constructor
 * left-aligns a title and description beside two right-hand buttons. On phones it uses a centred
 * title, puts the buttons on either side of a centre spacer, and leaves out the description.
 * Visibility is decided in updateBannerState, which runs when the banner is added to a parent and
 * on each subscription-or-channel change event. onSleekLoad then loads the banner only while
 * mBannerShowing is true.
 */
package com.soldador.ui.guest;

import android.graphics.Color;
import android.graphics.Paint;

import com.soldador.global.stpo.Ton;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.lib.happening.HappeningLog;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.SleekParent;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.SleekParam;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.lib.sleek.util.UtilSleekLayout;
import com.soldador.main.R;
import com.soldador.statik.SoldadorChannel;
import com.soldador.statik.SoldadorSubscription;
import com.soldador.support.app.AppContext;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.compat.CompatScreen;
import com.soldador.ui.main.StMainStyle;
import com.soldador.ui.user.ColorButton;
import com.soldador.ui.user.UserAuthenticateDialog;

/**
 * <p>This {@link SleekBaseComposite} displays a text banner for <i>guestUser</i>s, and also displays buttons
 * for signing in and creating an account.</p>
 */
public class SoldadorGuestBanner extends SleekBaseComposite {
	
	/**
	 * Cached result of the last updateBannerState. It is false until that first runs, so any
	 * earlier load request becomes an unload.
	 */
	private boolean mBannerShowing = false;
	private SleekColorArea mBgArea;
	private SleekViewText mTitleLabel;
	private SleekViewText mDescLabel;
	
	/**
	 * The banner positions itself at the bottom of its {@link com.soldador.lib.sleek.SleekCanvas}, using the
	 * full canvas width and a height of {@link StMainStyle#GUEST_BANNER_HEIGHT}.
	 */
	public SoldadorGuestBanner() {
		super(true, 0);
		setDimensionIgnoreBounds(true);
		
		// Pins the banner to the canvas bottom at full width after layout; for example, an
		// 800-high canvas and a 60-high banner put it at y = 740.
		getLayout().setPostApplyRun((SleekCanvasInfo info) -> setSleekBounds(
			0f, info.height - StMainStyle.GUEST_BANNER_HEIGHT, info.width, StMainStyle.GUEST_BANNER_HEIGHT
		));
		
		final boolean isPhone = !(CompatScreen.isDeviceTablet(AppContext.get()));
		
		// Banner background
		mBgArea = new SleekColorArea(0xFF36CFAB, true, SleekParam.DEFAULT_TOUCHABLE);
		mBgArea.getTouchHandler().setClickActionNone();
		mBgArea.getLayout()
			.w(SL.W.MATCH_PARENT, 0, this)
			.h(SL.H.MATCH_PARENT, 0, this);
		addSleek(mBgArea);
		
		// An invisible, fixed-width spacer centred at the bottom of the background; on phones the
		// two buttons are placed on either side of it.
		final SleekColorArea titleSpacer = new SleekColorArea(0x0, false, SleekParam.DEFAULT);
		titleSpacer.getLayout()
			.x(SL.X.POS_CENTER, 0, mBgArea)
			.y(SL.Y.PARENT_BOTTOM, 0, mBgArea)
			.w(SL.W.ABSOLUTE, StMainStyle.DIP_20, null)
			.h(SL.H.ABSOLUTE, 10, null);
		addSleek(titleSpacer);
		
		final int bannerSidePadW = StMainStyle.DIP_10;
		final int buttonW = StMainStyle.DIP_100 + StMainStyle.DIP_30;
		final int buttonSpaceX = StMainStyle.DIP_6;
		// Horizontal space the labels give up on tablets: both side paddings, two buttons and two
		// gaps. With dip values of 10, 130 and 6 that is 10+6+130+6+130+10 = 292.
		int labelDimDiff = bannerSidePadW + buttonSpaceX + buttonW + buttonSpaceX + buttonW + bannerSidePadW;
		
		if (isPhone) {
			// On phones the buttons are not placed beside the labels, so the labels lose only the
			// two side paddings.
			labelDimDiff = bannerSidePadW + bannerSidePadW;
		}
		
		// Create account button
		final ColorButton sl_createAccountButton = new ColorButton(
			SleekParam.DEFAULT,
			AppResources.getString(R.string.account_create),
			false,
			Color.WHITE,
			Color.BLACK,
			() -> new UserAuthenticateDialog(AppActivity.get(), true,
				() -> {}
			).show()
		);
		sl_createAccountButton.getBgAreaPaint().setStyle(Paint.Style.FILL_AND_STROKE);
		sl_createAccountButton.getBgAreaPaint().setStrokeWidth(StMainStyle.DIP_2);
		sl_createAccountButton.getLayout()
			.x(SL.X.PARENT_RIGHT, bannerSidePadW, mBgArea)
			.y(SL.Y.POS_CENTER, 0, mBgArea)
			.w(SL.W.ABSOLUTE, buttonW, null)
			.h(SL.H.ABSOLUTE, StMainStyle.DIP_40, null);
		// The phone placement replaces the right-aligned, vertically centred x and y set just
		// above, and keeps w and h.
		if (isPhone) {
			sl_createAccountButton.getLayout()
				.x(SL.X.EAST_OF, 0, titleSpacer)
				.y(SL.Y.PARENT_BOTTOM, bannerSidePadW, mBgArea);
		}
		addSleek(sl_createAccountButton);
		
		// Sign in button
		{
			final ColorButton sl_loginButton = new ColorButton(
				SleekParam.DEFAULT,
				AppResources.getString(R.string.login_sign_in),
				false,
				Color.WHITE,
				Color.WHITE,
				() -> new UserAuthenticateDialog(AppActivity.get(), false,
					() -> {}
				).show()
			);
			sl_loginButton.getBgAreaPaint().setStyle(Paint.Style.STROKE);
			sl_loginButton.getBgAreaPaint().setStrokeWidth(StMainStyle.DIP_2);
			// Its X is derived from the create-account button's position, so it sits immediately
			// to that button's left with a buttonSpaceX gap.
			sl_loginButton.getLayout()
				.x(SL.X.WEST_OF, buttonSpaceX, sl_createAccountButton)
				.y(SL.Y.POS_CENTER, 0, mBgArea)
				.w(SL.W.ABSOLUTE, buttonW, null)
				.h(SL.H.ABSOLUTE, StMainStyle.DIP_40, null);
			if (isPhone) {
				sl_loginButton.getLayout()
					.x(SL.X.WEST_OF, 0, titleSpacer)
					.y(SL.Y.PARENT_BOTTOM, bannerSidePadW, mBgArea);
			}
			addSleek(sl_loginButton);
		}
		
		// Banner title label
		{
			final String title = isPhone ?
				AppResources.getString(R.string.open_banner_subtitle_iphone) :
				AppResources.getString(R.string.open_banner_title);
			
			mTitleLabel = new SleekViewText(SleekParam.FIXED_DEFAULT);
			mTitleLabel
				.setTextString(title)
				.setTextColor(Color.WHITE)
				.setTextSize(StMainStyle.GUEST_BANNER_TEXT_SIZE)
				.setTextLineHeight(StMainStyle.GUEST_BANNER_TEXT_LINE_HEIGHT)
				.setTextTypeface(StMainStyle.FONT_LATO_REGULAR)
				.setTextAlignInt(0)
				.setTextAlignVertInt(2)
				.initText();
			mTitleLabel
				.getLayout()
				.x(SL.X.ABSOLUTE, bannerSidePadW, null)
				.w(SL.W.MATCH_PARENT, labelDimDiff, mBgArea)
				.h(SL.H.ABSOLUTE, StMainStyle.GUEST_BANNER_TEXT_LINE_HEIGHT, null);
			// Re-initialises the text after the size and alignment change. With a padding of 10,
			// labelDimDiff is 20, so x becomes 40 and the width is the background's minus 80,
			// leaving 40 on each side.
			if (isPhone) {
				// Phone layout: a wider-inset title, the description label is not added
				mTitleLabel
					.setTextSize(StMainStyle.GUEST_BANNER_DESC_TEXT_SIZE + StMainStyle.DIP_1)
					.setTextLineHeight(StMainStyle.GUEST_BANNER_DESC_TEXT_LINE_HEIGHT)
					.setTextAlignInt(2)
					.initText();
				mTitleLabel
					.getLayout()
					.x(SL.X.ABSOLUTE, bannerSidePadW * 4, null)
					.w(SL.W.MATCH_PARENT, labelDimDiff * 4, mBgArea)
					.h(SL.H.ABSOLUTE, StMainStyle.DIP_48, null);
			}
			addSleek(mTitleLabel);
		}
		
		// Banner description label - not added on phones
		{
			final String description = AppResources.getString(R.string.open_banner_subtitle);
			
			// Created on every device because the closure that positions mTitleLabel lives on this
			// label's layout; only tablets add it.
			mDescLabel = new SleekViewText(SleekParam.DEFAULT);
			mDescLabel
				.setTextString(description)
				.setTextColor(Color.WHITE)
				.setTextSize(StMainStyle.GUEST_BANNER_DESC_TEXT_SIZE)
				.setTextLineHeight(StMainStyle.GUEST_BANNER_DESC_TEXT_LINE_HEIGHT)
				.setTextTypeface(StMainStyle.FONT_LATO_REGULAR)
				.setTextAlignInt(0)
				.setTextAlignVertInt(3)
				.setWrapHeight(true)
				.initText();
			mDescLabel
				.getLayout()
				.x(SL.X.ABSOLUTE, bannerSidePadW, null)
				.w(SL.W.MATCH_PARENT, labelDimDiff, mBgArea)
				.h(SL.H.ABSOLUTE, StMainStyle.GUEST_BANNER_DESC_TEXT_LINE_HEIGHT * 4, null)
				.setPostApplyRun((SleekCanvasInfo info) -> {
					// Stacks the title, a DIP_2 gap and the description as one block, centred
					// vertically by the helper; for example, a title of 20, a gap of 2 and a
					// description of 34 make 56.
					final float totalLabelH = mDescLabel.getSleekH() + StMainStyle.DIP_2 + mTitleLabel.getSleekH();
					final float totalLabelTopY = UtilSleekLayout.getAlignCenterVert(totalLabelH, 0f, mBgArea.getSleekH());
					
					// The title is moved first because the description's Y is read back from the
					// title's new Y.
					mTitleLabel.setSleekBounds(
						mTitleLabel.getSleekX(), totalLabelTopY, mTitleLabel.getSleekW(), mTitleLabel.getSleekH()
					);
					
					mDescLabel.setSleekBounds(
						mDescLabel.getSleekX(), mTitleLabel.getSleekY() + StMainStyle.DIP_2 + mTitleLabel.getSleekH(), mDescLabel.getSleekW(), mDescLabel.getSleekH()
					);
				});
			if(! isPhone) {
				addSleek(mDescLabel);
			}
		}
		
		// Update the banner when the subscription type or channel changes
		new HappeningListener(
			(Object p) -> {
				
				// Posted through the activity's UI handler, so the visibility change and the
				// redraw happen on the UI thread.
				updateBannerState();
				return null;
			},
			AppActivity.getUiHandler(),
			"SoldadorBeacon.event.subscriptionTypeOrChannelChanged",
			-1,
			new int[]{
				AppActivity.getActivityId()
			}
		).startListening();
		
		// Hide/show banner when appropriate
		setParentDidAddListener((SleekCanvas parentCanvas, SleekParent parent) -> updateBannerState());
	}
	
	@Override
	public void onSleekLoad(SleekCanvasInfo info) {
		// Loading is refused while the banner is hidden, which turns any load request from the
		// canvas into an unload.
		if (mBannerShowing == false) {
			onSleekUnload();
		} else {
			super.onSleekLoad(info);
		}
	}
	
	/**
	 * <p>Make sure the banner is shown to only <i>GuestUsers</i> that also don't have a {@link com.soldador.statik.SoldadorChannel}.</p>
	 */
	private void updateBannerState() {
		// Shown only when there is no channel and the user is a guest; a user with a channel never
		// sees it, guest or not.
		this.mBannerShowing = !SoldadorChannel.hasChannel() && SoldadorSubscription.isGuestUser();
		
		if (mBannerShowing) {
			// Without a canvas there is nothing to load into, so only the flag is kept; the
			// parent-add listener calls this method again once the banner is attached.
			if (mSlkCanvas != null) {
				mSlkCanvas.loadSleek(this);
			}
		} else {
			onSleekUnload();
		}
		if (HappeningLog.LOG_ENABLED) {
			HappeningLog.log(SoldadorGuestBanner.class, "bannerShowing", mBannerShowing, "hasChannel", SoldadorChannel.hasChannel(), "isGuest", SoldadorSubscription.isGuestUser(), "subscriptionType", SoldadorSubscription.getSubscriptionType());
			Ton.get().showToast("DEBUG | bannerShowing: " + mBannerShowing + " | subscription: " + SoldadorSubscription.getSubscriptionType(), false);
		}
		// Redraws in both cases so that a newly shown or hidden banner changes at once.
		invalidateSafe();
	}
	
}
