/*
 * Shows one profile as a list row with an avatar, a name and an options button, and runs the
 * selection and options behaviour for that profile. A tap on the row goes to selectProfile. It
 * captures the row's canvas position, moves the row onto the canvas and sends the dismiss event.
 * Once the dialog has had time to hide, it calls iDialog.selectProfile, slides the row off the top
 * and then calls iDialog.dismiss. A tap on the options area opens a popup menu whose edit and
 * delete entries call back into the same ProfileDialog.
 */
package com.soldador.ui.profile;

import com.soldador.biz.profile.BizProfile;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.happening.Happening;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.animation.SAVtransXY;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.main.R;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.sleekcanvas.base.SleekViewButton;
import com.soldador.support.sleekcanvas.sleekviews.SleekFrescoBitmap;
import com.soldador.ui.main.StMainStyle;
import com.soldador.ui.profile.popup.PopUpItem;
import com.soldador.ui.profile.popup.PopUpMenu;

public class ProfileItem extends SleekBaseComposite {

	private BizProfile mProfile;
	/**
	 * mBgArea is the row's touch target and pressed highlight; mOverlayArea stays transparent
	 * until selectProfile flashes it over the row.
	 */
	private SleekColorArea mBgArea, mOverlayArea;
	private SleekFrescoBitmap mIcon;
	private SleekViewText mLabel;
	private SleekViewButton mButton;
	/**
	 * mDividerArea stays null for the last row, so any code that uses it must check for null
	 * first.
	 */
	private SleekColorArea mButtonClickArea, mDividerArea;
	
	public ProfileItem(final boolean iLast, final BizProfile iProfile,
			final ProfileDialog iDialog) {
		super(false, 2);
		
		setLoadOnAdd(true);
		setDimensionIgnoreBounds(true);
		mProfile = iProfile;
		
		mBgArea = new SleekColorArea(-1973791, true, true, true, false, 0);
		mBgArea.getPaint().setAlpha(0);
		// The three runnables fade the highlight alpha up to 150, fade it back to 0, and select
		// the profile.
		mBgArea.getTouchHandler().setClickAction(
				() -> {
					mBgArea.setSleekAnimView(new SAVfade(
							mBgArea.getPaint().getAlpha(),
							150, 250L,
							mBgArea.getPaint(), ISleekDrawView.NO_DRAW));
				},
				() -> {
					mBgArea.setSleekAnimView(new SAVfade(
							mBgArea.getPaint().getAlpha(),
							0, 250L,
							mBgArea.getPaint(), ISleekDrawView.NO_DRAW));
				},
				() -> {
					selectProfile(iDialog);
				}
		);
		mBgArea.getLayout()
				.w(SL.W.MATCH_PARENT, 0, this)
				.h(SL.H.MATCH_PARENT, 0, this);
		addSleek(mBgArea);
		
		mOverlayArea = new SleekColorArea(-11645089, true, true, false, false, 0);
		mOverlayArea.getPaint().setAlpha(0);
		mOverlayArea.getLayout()
				.w(SL.W.MATCH_PARENT, 0, mBgArea)
				.h(SL.H.MATCH_PARENT, 0, mBgArea);
		addSleek(mOverlayArea);
		
		mIcon = new SleekFrescoBitmap(
				(int) (StMainStyle.DIP_48 / 2f),
				true, false, true, 0);
		mIcon.setBitmapUrl(mProfile.getProfileAvatarUrl());
		mIcon.getLayout()
				.x(SL.X.ABSOLUTE, StMainStyle.DIP_20, null)
				.y(SL.Y.POS_CENTER, 0, mBgArea)
				.w(SL.W.ABSOLUTE, StMainStyle.DIP_48, null)
				.h(SL.H.ABSOLUTE, StMainStyle.DIP_48, null);
		addSleek(mIcon);
		
		mButton = new SleekViewButton(
				AppResources.getBitmap(R.drawable.options_ico),
				AppResources.getBitmap(R.drawable.options_ico),
				false, true, false, 0);
		mButton.getLayout()
				.x(SL.X.PARENT_RIGHT, StMainStyle.DIP_20, mBgArea)
				.y(SL.Y.POS_CENTER, 0, mBgArea);
		addSleek(mButton);
		
		mButtonClickArea = new SleekColorArea(-1973791, true, true, true, false, 0);
		mButtonClickArea.getPaint().setAlpha(0);
		// This invisible area is wider than the button, so touches near the icon also open the
		// menu, while the button only shows the pressed state.
		mButtonClickArea.getTouchHandler().setClickAction(
				() -> {
					mButton.setButtonPressed(true);
				},
				() -> {
					mButton.setButtonPressed(false);
				},
				() -> {
					final int menuW = StMainStyle.DIP_200;
					final int menuH = StMainStyle.DIP_100;
					// The summed parent offsets plus the button's local position give the button's
					// position in canvas coordinates; the menu needs these because it is added to
					// the canvas.
					final float[] agPoses = getSleekParentsAggregatedPos(getSleekParents(mButton), true);
					final float menuX0 = agPoses[0] + mButton.getSleekX();
					final float menuY0 = agPoses[1] + mButton.getSleekY();
					// This lines up the menu's bottom-right corner with the button's bottom-right
					// corner. For example, a 24x24 button at canvas (300, 40) with a 200x100 menu
					// gives a menu origin of (124, -36).
					final float menuXFixed = menuX0 - menuW + mButton.getSleekW();
					final float menuYFixed = menuY0 - menuH + mButton.getSleekH();
					final PopUpMenu popUpMenu = new PopUpMenu(iDialog.getContext(), true, 2147473647);
					final PopUpItem popUpEdit = new PopUpItem(
							popUpMenu,
							AppResources.getBitmap(R.drawable.options_profile_edit_ico),
							AppResources.getString(R.string.profile_edit_update),
							() -> {
								iDialog.setModeEdit(mProfile);
							}
					);
					popUpEdit.setSleekBounds(0, 0, menuW, StMainStyle.DIP_50);
					popUpMenu.addPopUpChild(popUpEdit);
					final PopUpItem popUpDelete = new PopUpItem(
							popUpMenu,
							AppResources.getBitmap(R.drawable.options_profile_delete_ico),
							AppResources.getString(R.string.profile_delete_title),
							() -> {
								// Deleting is refused when only one profile remains, so the dialog
								// is never left with no profiles.
								if (iDialog.getProfiles().size() == 1) {
									Ton.get().displayAlert(AppResources.getString(R.string.profiles_error_delete_last_profile));
								} else {
									// The row's profile is deleted only when the confirm action
									// runs; null is passed as the cancel action.
									Ton.get().showConfirmDialog(
											AppResources.getString(R.string.profile_delete_title),
											AppResources.getString(R.string.profile_delete_desc),
											AppResources.getString(R.string.general_delete),
											AppResources.getString(R.string.general_cancel),
											() -> {
												iDialog.deleteProfile(mProfile.getProfileId());
											},
											null
									);
								}
							}
					);
					// The delete entry sits directly below the edit entry, and the two 50-high
					// entries fill the menu height.
					popUpDelete.setSleekBounds(0, StMainStyle.DIP_50, menuW, StMainStyle.DIP_50);
					popUpMenu.addPopUpChild(popUpDelete);
					popUpMenu.setSleekBounds(menuXFixed, menuYFixed, menuW, menuH);
					mSlkCanvas.addSleek(popUpMenu);
				}
		);
		// The width is read from the button at construction time, so it uses whatever width the
		// button has then.
		mButtonClickArea.getLayout()
				.x(SL.X.PARENT_RIGHT, 0, mBgArea)
				.w(SL.W.ABSOLUTE, mButton.getSleekW() + StMainStyle.DIP_20 * 2, null)
				.h(SL.H.MATCH_PARENT, 0, this);
		addSleek(mButtonClickArea);
		
		mLabel = new SleekViewText(true, false, false, 0);
		mLabel
				.setTextString(mProfile.getProfileName())
				.setTextColor(-9145228)
				.setTextSize(StMainStyle.DIP_17)
				.setTextLineHeight(StMainStyle.DIP_17)
				.setTextTypeface(StMainStyle.ROBOTO)
				.initText();
		mLabel.getLayout()
				.x(SL.X.EAST_OF, StMainStyle.DIP_20, mIcon)
				.y(SL.Y.POS_CENTER, 0, mBgArea)
				.h(SL.H.MATCH_PARENT, 0, mBgArea)
				.setPostApplyRun(sic -> {
					// The label fills the space between the icon and the button. For example, with
					// a width of 400, icon x 20, icon width 48, gaps of 20 and a button width of
					// 24: 400-20-48-20-24-20 = 268.
					final int labelW = (int) (mBgArea.getSleekW() - mIcon.getSleekX())
							- mIcon.getSleekW()
							- StMainStyle.DIP_20
							- mButton.getSleekW()
							- StMainStyle.DIP_20;
					mLabel.setSleekBounds(
							mLabel.getSleekX(),
							mLabel.getSleekY(),
							labelW,
							mLabel.getSleekH()
					);
				});
		addSleek(mLabel);
		
		// Only rows that are not last get a 1-dip divider.
		if (!iLast) {
			mDividerArea = new SleekColorArea(-1710619, true, true, true, false, 0);
			mDividerArea.getLayout()
					.w(SL.W.MATCH_PARENT, 0, mBgArea)
					.h(SL.H.ABSOLUTE, StMainStyle.DIP_1, null);
			addSleek(mDividerArea);
		}
	}
	
	/**
	 * The steps run in this order: block touches, restyle and reparent the row, dismiss the
	 * dialog, hold the row in place, select the profile, slide the row up, then dismiss.
	 */
	private void selectProfile(final ProfileDialog iDialog) {
		final int animDuration = StMainStyle.ANIM_ANDROID_SHORT;
		final SleekCanvas slkCan = mSlkCanvas;
		
		//Mock lock-area (blocks touches, does not animate)
		final SleekColorArea endLockArea = new SleekColorArea(0, true, true, true, false, 2147473647);
		endLockArea.getTouchHandler().setClickActionNone();
		endLockArea.getLayout()
				.w(SL.W.PERCENT_CANVAS, 0, null, 1f)
				.h(SL.H.PERCENT_CANVAS, 0, null, 1f);
		slkCan.addSleek(endLockArea);
		
		// The work is deferred to a pre-draw run, so it happens before the next frame rather than
		// inside the touch callback.
		slkCan.addPreDrawRun(canvasInfo -> {
			// Update position items to current position
			final float[] agPoses = getSleekParentsAggregatedPos(getSleekParents(this), true);
			// The position is captured before the row leaves its parent; it is then used to keep
			// the row where it was on screen.
			final float startX = agPoses[0] + getSleekX();
			final float startY = agPoses[1] + getSleekY();
			
			// Animate current dimming away, and display bg, icon and title
			if (mDividerArea != null) {
				mDividerArea.parentRemove(false);
			}
			mButton.parentRemove(false);
			// The row becomes an opaque rounded card without its divider or button while it floats
			// above the closing dialog.
			mBgArea.getPaint().setColor(0xFFFFFFFF);
			mBgArea.getPaint().setAlpha(255);
			mBgArea.setRounded(true, StMainStyle.DIP_2);
			// The press fade is cleared so that it cannot pull the alpha away from 255.
			mBgArea.setSleekAnimView(null);
			// The overlay fades in fully, and its end callback starts a matching fade back out,
			// giving a single flash.
			mOverlayArea.setSleekAnimView(new SAVfade(
					0, 255, StMainStyle.DEFAULT_FADE_ANIM_DURATION,
					mOverlayArea.getPaint(), (sleekOv, canvasOv, infoOv) -> {
				mOverlayArea.setSleekAnimView(new SAVfade(
						255, 0, StMainStyle.DEFAULT_FADE_ANIM_DURATION,
						mOverlayArea.getPaint(), ISleekDrawView.NO_DRAW));
			}));
			
			// Move this item from its parent onto the canvas
			mIcon.setBlockUnload(true);
			// Unloading of the icon is blocked while the row is detached and re-added with a fixed
			// position on the canvas, and allowed again afterwards.
			this.parentRemove(false);
			fixedPosition = true;
			slkCan.addSleek(this);
			mIcon.setBlockUnload(false);
			
			// Hide dialog
			Happening.sendEvent(slkCan.getUiParentId(), ProfileContainer.EVENT_DISMISS);
			
			// Hold position while the dialog dismisses
			this.setSleekAnimView(new SAVtransXY(
					startX, startX,
					startY, startY,
					ProfileContainer.ANIM_DISMISS_DURATION,
					(sleekX, canvasX, infoX) -> {
						// The start and end positions are equal, so this animation only waits out
						// the dismiss duration before the profile is selected.
						iDialog.selectProfile(mProfile.getProfileId());
						
						// Animate up and dismiss
						this.setSleekAnimView(new SAVtransXY(
								getSleekX(), getSleekX(),
								getSleekY(), -getSleekH(),
								animDuration,
								(sleekU, canvasU, infoU) -> {
									// The dialog is dismissed on the next pre-draw instead of
									// inside the animation-end callback.
									slkCan.addPreDrawRun(canvasInfo2 -> {
										iDialog.dismiss();
									});
								}));
					}));
		});
	}
}
