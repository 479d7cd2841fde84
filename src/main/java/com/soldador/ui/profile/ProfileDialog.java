/*
 * Shows a full-screen dialog for picking, creating, editing and deleting reading profiles, plus a
 * static entry point that decides whether the dialog is needed at all. mMode records which of six
 * containers is on screen. The mode setters, the create, edit and delete calls and the back
 * handler all swap containers through changeContainer. Profile lists come from the profile
 * handler: cached data is shown first, then refreshed by a sync when online. Choosing a profile
 * stores its id in the handler and runs the caller's runnable.
 */
package com.soldador.ui.profile;

import android.content.Context;
import android.graphics.Bitmap;

import com.soldador.biz.SoldadorBiz;
import com.soldador.biz.SoldadorBizUtil;
import com.soldador.biz.profile.BizProfile;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.happening.Happening;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.animation.SAVpercent;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.contract.ISleekAnimRun;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.main.R;
import com.soldador.statik.SoldadorSubscription;
import com.soldador.support.app.AppSPfile;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.iteration.Crawlable;
import com.soldador.support.app.iteration.StCrawlable;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.compat.CompatScreen;
import com.soldador.support.pillar.IPillarBackPressed;
import com.soldador.support.pillar.PillarDialogSleek;
import com.soldador.support.pillar.StIPillarBackPressed;
import com.soldador.support.sleekcanvas.statik.StSleekAnim;
import com.soldador.support.sleekcanvas.statik.StSleekCanvas;
import com.soldador.support.time.StTimestamp;
import com.soldador.ui.main.StMainStyle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class ProfileDialog extends PillarDialogSleek<SleekCanvas> {

	/**
	 * Values for mMode, one per container that can be on screen. The back handler switches on them
	 * to decide which container comes before the current one.
	 */
	private static final int MODE_SELECT = 0;
	private static final int MODE_CREATE_TYPE = 1;
	private static final int MODE_CREATE_REGULAR_DETAILS = 2;
	private static final int MODE_EDIT_REGULAR_DETAILS = 3;
	private static final int MODE_CREATE_KIDS_DETAILS = 4;
	private static final int MODE_EDIT_KIDS_DETAILS = 5;
	
	/**
	 * A container switch plays two flips in a row, the old container out and then the new one in.
	 * Each flip takes one of these half durations, so forward switches are paced by the long
	 * animation and backward ones by the medium one. The NEXT value is also the window for
	 * ignoring repeated back presses.
	 */
	private static final int ANIM_HALF_CONTAINER_NEXT = (int) (StMainStyle.ANIM_ANDROID_LONG / 2f);
	private static final int ANIM_HALF_CONTAINER_PREV = (int) (StMainStyle.ANIM_ANDROID_MEDIUM / 2f);
	
	/**
	 * Persisted flag that showSelectProfile consults before showing the dialog. It is deleted
	 * whenever more than one profile is cached.
	 */
	private static final AppSPfile sDontShowAgain = new AppSPfile(ProfileDialog.class.getName(), "dont_show_again");
	
	public static void clearDontShowAgain() {
		sDontShowAgain.delete();
	}
	
	static void setDontShowAgain() {
		sDontShowAgain.saveBoolean(true);
	}
	
	/**
	 * Returns true only when the dialog is shown; in every other case it returns false. On an
	 * implicit call with a profile id above -1, afterProfileRun runs at once. With no id set,
	 * profiles are synced in the background, the first profile whose kids flag is not TRUE is
	 * selected, and afterProfileRun is posted to the UI. If that sync fails or throws, only a
	 * toast is shown and afterProfileRun is not run.
	 */
	public static boolean showSelectProfile(Context context, boolean explicitShow, boolean kidsOnly, Runnable afterProfileRun) {
		if (!explicitShow) {
			if (SoldadorBiz.getProfileHandler().getProfileId() > -1) {
				afterProfileRun.run();
			}
			else {
				// No profile selected yet, sync profiles and select the first regular profile
				SoldadorBizUtil.executeRunnable(() -> {
					try {
						if (SoldadorBiz.getProfileHandler().executeSync()) {
							for (BizProfile bizProfile : SoldadorBiz.getProfileHandler().getProfiles()) {
								if (!Boolean.TRUE.equals(bizProfile.isProfileForKids())) {
									SoldadorBiz.getProfileHandler().setProfileId(bizProfile.getProfileId());
									break;
								}
							}
							AppActivity.postUi(afterProfileRun);
						}
						else {
							Ton.get().showFailedApiCallToast();
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						Ton.get().showFailedApiCallToast();
					}
				});
			}
			return false;
		}
		// The dialog is only worth showing when it can load profiles, meaning the app is online or
		// at least one profile is cached. Otherwise the caller continues straight away through
		// afterProfileRun.
		List<BizProfile> profiles = SoldadorBiz.getProfileHandler().getProfiles();
		int size = profiles.size();
		if (size > 1) {
			sDontShowAgain.delete();
		}
		if (Ton.get().isOnline() || size > 0) {
			if (explicitShow || !sDontShowAgain.loadBoolean()) {
				new ProfileDialog(context, explicitShow, kidsOnly, afterProfileRun).show();
				return true;
			}
		}
		afterProfileRun.run();
		return false;
	}

	/**
	 * Scans the handler's unfiltered list, so a profile counts here even when the kids filter
	 * would hide it.
	 */
	private static boolean profileIdExists(int profileId) {
		for (BizProfile bizProfile : SoldadorBiz.getProfileHandler().getProfiles()) {
			if (bizProfile.getProfileId() == profileId) {
				return true;
			}
		}
		return false;
	}
	
	private List<BizProfile> mProfiles;
	
	/**
	 * Captured when the dialog is built. Back in select mode can then close the dialog only if an
	 * explicitly opened dialog had a prior selection that still exists.
	 */
	private final int mPreviousProfileId = SoldadorBiz.getProfileHandler().getProfileId();
	private boolean mExplicitShow;
	private boolean mFilterKidsOnly;
	private Runnable mProfileSelectedRun;
	private SleekColorArea mBgArea;
	private ProfileContainer mContainerSelect;
	private ProfileContainer mContainerCreateType;
	private ProfileContainer mContainerCreateRegularDetails;
	private ProfileContainer mContainerEditRegularDetails;
	private ProfileContainer mContainerCreateKidsDetails;
	private ProfileContainer mContainerEditKidsDetails;
	private int mMode = MODE_SELECT;
	
	/**
	 * Builds all six containers up front but adds only the backdrop and the select container to
	 * the canvas; changeContainer adds the others when they are needed. The edit containers get
	 * their form later, in setModeEdit. A kids-only subscription forces the kids filter whatever
	 * kidsOnly says.
	 */
	private ProfileDialog(Context context, boolean explicitShow, boolean kidsOnly, Runnable profileSelectedRun) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar, StSleekCanvas.newSleekCanvasScrollNone(0), null, null, null);
		
		mExplicitShow = explicitShow;
		mFilterKidsOnly = kidsOnly;
		if (SoldadorSubscription.isKidsOnly()) {
			mFilterKidsOnly = true;
		}
		mProfileSelectedRun = profileSelectedRun;
		
		getBackListener(mOnBackPressed, mSleekCanvas.getUiParentId(), mSleekCanvas.getUiParentId(), mSleekCanvas.getActivityId()).startListening();
		
		// Translucent grey backdrop covering the whole canvas. A tap on it is handled like the
		// back key.
		mBgArea = new SleekColorArea(0xb2494949, false, true, true, false, 0);
		mBgArea.getTouchHandler().setClickAction(null, null, () -> onBackPressed());
		mBgArea.getLayout().w(SL.W.PERCENT_CANVAS, 0, null, 1f)
				.h(SL.H.PERCENT_CANVAS, 0, null, 1f);
		mSleekCanvas.addSleek(mBgArea);
		
		mContainerSelect = new ProfileContainer(this, StMainStyle.DIP_400 + StMainStyle.DIP_200, StMainStyle.DIP_100 + StMainStyle.DIP_40, 0,
				null, getTimeOfDayGreeting(),
				AppResources.getString(R.string.profiles_who_is_reading),
				true);
		mSleekCanvas.addSleek(mContainerSelect);
		
		mContainerCreateType = new ProfileContainer(this, StMainStyle.DIP_400, StMainStyle.DIP_100 + StMainStyle.DIP_40, StMainStyle.DIP_40, null,
				AppResources.getString(R.string.profiles_type_of_profile),
				AppResources.getString(R.string.profiles_type_of_profile_intro),
				false);
		mContainerCreateType.setScrollItem(new ProfileCreateTypeUI(this, mContainerCreateType));
		
		// Outline images are loaded only on tablets. On phones they stay null, so the detail
		// containers get no image.
		Bitmap regularImage = null;
		Bitmap kidsImage = null;
		if (CompatScreen.isDeviceTablet(context)) {
			regularImage = AppResources.getBitmap(R.drawable.profile_outline_img);
			kidsImage = AppResources.getBitmap(R.drawable.kids_profile_outline_img);
		}
		
		mContainerCreateRegularDetails = new ProfileContainer(this, StMainStyle.DIP_400 + StMainStyle.DIP_200 + StMainStyle.DIP_60,
				StMainStyle.DIP_100 + StMainStyle.DIP_40, StMainStyle.DIP_40, regularImage,
				AppResources.getString(R.string.profiles_create_profile),
				AppResources.getString(R.string.profiles_create_profile_subtitle),
				false);
		mContainerCreateRegularDetails.setScrollItem(new ProfileUpsertRegularUI(this, mContainerCreateRegularDetails, null));
		
		mContainerEditRegularDetails = new ProfileContainer(this, StMainStyle.DIP_400 + StMainStyle.DIP_200 + StMainStyle.DIP_60,
				StMainStyle.DIP_100 + StMainStyle.DIP_40, StMainStyle.DIP_40, regularImage,
				AppResources.getString(R.string.profile_edit_update),
				"",
				false);
		
		mContainerCreateKidsDetails = new ProfileContainer(this, StMainStyle.DIP_400 + StMainStyle.DIP_100 + StMainStyle.DIP_80,
				StMainStyle.DIP_100 + StMainStyle.DIP_40, StMainStyle.DIP_40, kidsImage,
				AppResources.getString(R.string.profiles_kids_create_title),
				AppResources.getString(R.string.profiles_kids_create_subtitle),
				false);
		mContainerCreateKidsDetails.setScrollItem(new ProfileUpsertKidsUI(this, mContainerCreateKidsDetails, null));

		mContainerEditKidsDetails = new ProfileContainer(this, StMainStyle.DIP_400 + StMainStyle.DIP_100 + StMainStyle.DIP_80,
				StMainStyle.DIP_100 + StMainStyle.DIP_40, StMainStyle.DIP_40, kidsImage,
				AppResources.getString(R.string.profiles_kids_edit_title),
				"",
				false);

		// Loads directly rather than posting, because construction runs in the dialog's own
		// context. Later reloads start from handler callbacks and are posted to the UI handler
		// instead.
		loadProfileViews(false);
		
		// When this canvas's containers broadcast their dismiss event, the backdrop fades from its
		// current alpha to 0 over the same duration.
		Happening.addListener(new HappeningListener(event -> {
			mBgArea.setSleekAnimView(new SAVfade(mBgArea.getPaint().getAlpha(), 0, ProfileContainer.ANIM_DISMISS_DURATION,
					mBgArea.getPaint(), ISleekDrawView.NO_DRAW));
			return null;
		}, ProfileContainer.EVENT_DISMISS, mSleekCanvas.getUiParentId()));
	}
	
	/**
	 * Kids-only subscriptions go straight to the kids form and magazines-only ones to the regular
	 * form, skipping the type chooser. The back handler mirrors these skips.
	 */
	public void setModeCreateType() {
		if (SoldadorSubscription.isKidsOnly()) {
			mMode = MODE_CREATE_KIDS_DETAILS;
			changeContainer(true, mContainerSelect, mContainerCreateKidsDetails);
		}
		else if (SoldadorSubscription.isMagazinesOnly()) {
			mMode = MODE_CREATE_REGULAR_DETAILS;
			changeContainer(true, mContainerSelect, mContainerCreateRegularDetails);
		}
		else {
			mMode = MODE_CREATE_TYPE;
			changeContainer(true, mContainerSelect, mContainerCreateType);
		}
	}
	
	public void setModeCreateRegularDetails() {
		mMode = MODE_CREATE_REGULAR_DETAILS;
		changeContainer(true, mContainerCreateType, mContainerCreateRegularDetails);
	}
	
	/**
	 * A null kids flag is treated as a regular profile. A new form is built on every call so the
	 * edit container always shows the profile passed in.
	 */
	public void setModeEdit(BizProfile profile) {
		if (profile.isProfileForKids() != null && profile.isProfileForKids()) {
			mContainerEditKidsDetails.setScrollItem(new ProfileUpsertKidsUI(this, mContainerEditKidsDetails, profile));
			mMode = MODE_EDIT_KIDS_DETAILS;
			changeContainer(true, mContainerSelect, mContainerEditKidsDetails);
		}
		else {
			mContainerEditRegularDetails.setScrollItem(new ProfileUpsertRegularUI(this, mContainerEditRegularDetails, profile));
			mMode = MODE_EDIT_REGULAR_DETAILS;
			changeContainer(true, mContainerSelect, mContainerEditRegularDetails);
		}
	}
	
	public void setModeCreateKidsDetails() {
		mMode = MODE_CREATE_KIDS_DETAILS;
		changeContainer(true, mContainerCreateType, mContainerCreateKidsDetails);
	}

	/**
	 * Starts a short animation, hosted on the backdrop, toward the container's current position
	 * and width and its total height, so the box resizes to fit what it now holds.
	 */
	void animateToTotalHeight(long timestamp, ProfileContainer container) {
		mBgArea.setSleekAnimView(new SAVpercent(StMainStyle.ANIM_ANDROID_SHORT, false, timestamp,
				SAVpercent.getAnimBounds(container, container.getSleekX(), container.getSleekY(),
						container.getSleekW(), container.getTotalHeight(), true),
				ISleekDrawView.NO_DRAW));
	}

	/**
	 * The incoming container starts at the outgoing one's height so the swap does not jump in
	 * size. When the outgoing flip reaches its callback, the swap waits for the next pre-draw:
	 * there the old container is removed, the new one is added, and its flip and height animation
	 * start from that frame's timestamp.
	 */
	private void changeContainer(boolean forward, final ProfileContainer currentContainer, final ProfileContainer nextContainer) {
		nextContainer.setSleekBounds(0, 0, nextContainer.getSleekW(), currentContainer.getSleekH());
		long animDuration = (forward ? ANIM_HALF_CONTAINER_NEXT: ANIM_HALF_CONTAINER_PREV);
		// Nothing needs to happen after the incoming flip, so its callback is empty.
		ISleekAnimRun nextAnimRun = (SleekCanvasInfo info) -> {};
		ISleekAnimRun currentAnimRun = (SleekCanvasInfo info) -> {
			mSleekCanvas.addPreDrawRun((SleekCanvasInfo info1) -> {
				mSleekCanvas.removeSleek(currentContainer);
				mSleekCanvas.addSleek(nextContainer);
				nextContainer.setSleekAnimView(new SAVpercent(animDuration, false, info1.drawTimestamp,
						StSleekAnim.getAnimFlipView(forward, false, nextAnimRun), ISleekDrawView.NO_DRAW));
				animateToTotalHeight(info1.drawTimestamp, nextContainer);
			});
		};
		currentContainer.setSleekAnimView(new SAVpercent(animDuration, false, System.currentTimeMillis(),
				StSleekAnim.getAnimFlipView(forward, true, currentAnimRun), ISleekDrawView.NO_DRAW));
	}
	
	/**
	 * Returns to the select container at once and clears the list while the request runs. In the
	 * callback, a null result shows a toast and anything else posts afterSuccessRun. The list is
	 * reloaded through the UI handler in both cases.
	 */
	public void createProfile(boolean isForKids, BizProfile newProfile, Runnable afterSuccessRun) {
		mMode = MODE_SELECT;
		if (isForKids) {
			changeContainer(false, mContainerCreateKidsDetails, mContainerSelect);
		}
		else {
			changeContainer(false, mContainerCreateRegularDetails, mContainerSelect);
		}
		clearProfileViews();
		SoldadorBiz.getProfileHandler().createProfile(newProfile, (BizProfile bizProfile) -> {
			if (bizProfile == null) {
				Ton.get().showFailedApiCallToast();
			}
			else {
				AppActivity.getUiHandler().post(afterSuccessRun);
			}
			loadProfileViews(true);
			return null;
		});
	}
	
	/**
	 * Same flow as createProfile, but it leaves from one of the edit containers and calls
	 * updateProfile instead.
	 */
	public void editProfile(boolean isForKids, BizProfile editProfile, Runnable afterSuccessRun) {
		mMode = MODE_SELECT;
		if (isForKids) {
			changeContainer(false, mContainerEditKidsDetails, mContainerSelect);
		}
		else {
			changeContainer(false, mContainerEditRegularDetails, mContainerSelect);
		}
		clearProfileViews();
		SoldadorBiz.getProfileHandler().updateProfile(editProfile, (BizProfile bizProfile) -> {
			if (bizProfile == null) {
				Ton.get().showFailedApiCallToast();
			}
			else {
				AppActivity.getUiHandler().post(afterSuccessRun);
			}
			loadProfileViews(true);
			return null;
		});
	}
	
	/**
	 * The last-profile check counts getProfiles, which is the filtered list, so with the kids
	 * filter on only kids profiles are counted. mMode is not changed here.
	 */
	public void deleteProfile(int deleteProfileId) {
		if (getProfiles().size() == 1) {
			Ton.get().displayAlert(AppResources.getString(R.string.profiles_error_delete_last_profile));
		}
		else {
			clearProfileViews();
			// Any deleteSuccess other than true shows a toast. The list is reloaded through the UI
			// handler either way.
			SoldadorBiz.getProfileHandler().deleteProfile(deleteProfileId, (Boolean deleteSuccess) -> {
				if (!deleteSuccess) {
					Ton.get().showFailedApiCallToast();
				}
				loadProfileViews(true);
				return null;
			});
		}
	}

	/**
	 * Pass true from callbacks so that loading runs on the UI handler.
	 */
	private void loadProfileViews(boolean ui) {
		if (ui) {
			AppActivity.getUiHandler().post(() -> {
				loadProfileViewsInner();
			});
		}
		else {
			loadProfileViewsInner();
		}
	}
	
	/**
	 * Nulling mProfiles also makes the next loadProfileList comparison fail, so the list is
	 * rebuilt even when the data is unchanged.
	 */
	private void clearProfileViews() {
		mProfiles = null;
		mContainerSelect.setScrollItems(null);
	}
	
	/**
	 * With the kids filter on, entries whose kids flag is not TRUE are removed in place from the
	 * list the handler returned, null flags included.
	 */
	public List<BizProfile> getProfiles() {
		List<BizProfile> profiles = SoldadorBiz.getProfileHandler().getProfiles();
		if (mFilterKidsOnly) {
			StCrawlable.iterate(profiles, (int index, 
					BizProfile profile,
					Iterator<BizProfile> iterator) -> {
				if (!Boolean.TRUE.equals(profile.isProfileForKids())) {
					return Crawlable.Action.RemoveItemKeepIterating;
				}
				return Crawlable.Action.KeepIterating;
			});
		}
		return profiles;
	}
	
	/**
	 * Loads in two phases: cached profiles are shown right away, then refreshed by a sync when
	 * online.
	 */
	private void loadProfileViewsInner() {
		// Show cached profiles
		List<BizProfile> profiles = getProfiles();
		if (profiles.isEmpty()) {
			clearProfileViews();
		}
		else {
			loadProfileList(profiles);
		}
		// Fetch updated profiles
		if (Ton.get().isOnline()) {
			// A failed sync shows an alert and leaves the cached list showing.
			SoldadorBizUtil.executeSyncSafe(SoldadorBiz.getProfileHandler(), (Boolean success) -> {
				if (!success) {
					Ton.get().displayFailedApiCallAlert(true);
					return null;
				}
				final List<BizProfile> newProfiles = getProfiles();
				// With the kids filter on, an empty result is a normal state that leads to the
				// kids creation form. Without the filter, an empty result is reported like a
				// failed call.
				if (mFilterKidsOnly || !newProfiles.isEmpty()) {
					// Deferred to the next pre-draw so container changes and list rebuilds happen
					// between frames.
					mSleekCanvas.addPreDrawRun((SleekCanvasInfo info) -> {
						if (mFilterKidsOnly && newProfiles.isEmpty()) {
							mMode = MODE_CREATE_KIDS_DETAILS;
							changeContainer(true, mContainerSelect, mContainerCreateKidsDetails);
						}
						else {
							loadProfileList(newProfiles);
						}
					});
				}
				else {
					Ton.get().displayFailedApiCallAlert(true);
				}
				return null;
			});
		}
	}
	
	private void loadProfileList(List<BizProfile> bizProfiles) {
		// Rebuilds only when the comparator finds different data. For example, a sync that returns
		// the same two profiles leaves the existing views in place.
		if (!StCrawlable.isSameDataInLists(mProfiles, bizProfiles, BizProfile.COMPARATOR, false)) {
			mProfiles = bizProfiles;
			List<Sleek> profileViews = new ArrayList<>(bizProfiles.size());
			ProfileItem lastProfileItem = null;
			for (BizProfile bizProfile : bizProfiles) {
				// Only the first item gets true for its first argument. Each row is 80dp high and
				// placed directly south of the row before it, so the rows stack in list order.
				ProfileItem profileItem = new ProfileItem((lastProfileItem == null), bizProfile, this);
				profileItem.getLayout().w(SL.W.MATCH_PARENT, 0, mContainerSelect)
						.h(SL.H.ABSOLUTE, StMainStyle.DIP_80, null);
				if (lastProfileItem != null) {
					profileItem.getLayout().y(SL.Y.SOUTH_OF, 0, lastProfileItem);
				}
				profileViews.add(profileItem);
				lastProfileItem = profileItem;
			}
			// Uses one-profile mode when exactly one profile is listed and the kids filter was not
			// forced from outside. For example, a regular subscription that opens the dialog
			// kids-only and has one kids profile does not get this mode.
			boolean oneProfileMode = profileViews.size() == 1 && (!mFilterKidsOnly || SoldadorSubscription.isKidsOnly());
			mContainerSelect.setOneProfileMode(oneProfileMode);
			if (oneProfileMode) {
				// A 1dp divider under the single profile row.
				SleekColorArea bottomLine = new SleekColorArea(0xffe5e5e5, true, true, true, false, 0);
				bottomLine.getLayout().y(SL.Y.SOUTH_OF, 0, lastProfileItem)
						.w(SL.W.MATCH_PARENT, 0, mContainerSelect)
						.h(SL.H.ABSOLUTE, StMainStyle.DIP_1, null);
				profileViews.add(bottomLine);
				// The share prompt starts 20dp below the profile row and is skipped on kids-only
				// subscriptions.
				if (!SoldadorSubscription.isKidsOnly()) {
					SleekViewText shareTitle = new SleekViewText(false, false, false, 0);
					shareTitle.setTextString(AppResources.getString(R.string.profiles_share_title))
							.setTextColor(0xff242424)
							.setTextSize(StMainStyle.DIP_22)
							.setTextLineHeight(StMainStyle.DIP_22)
							.setTextTypeface(StMainStyle.ROBOTO)
							.setTextAlignInt(2)
							.initText();
					shareTitle.getLayout().y(SL.Y.SOUTH_OF, StMainStyle.DIP_20, lastProfileItem)
							.w(SL.W.MATCH_PARENT, 0, mContainerSelect)
							.h(SL.H.ABSOLUTE, StMainStyle.DIP_50, null);
					profileViews.add(shareTitle);
					SleekViewText shareSubtitle = new SleekViewText(false, false, false, 0);
					shareSubtitle.setTextString(AppResources.getString(R.string.profiles_share_subtitle))
							.setTextColor(0xff4e4f5f)
							.setTextSize(StMainStyle.DIP_15)
							.setTextLineHeight(StMainStyle.DIP_17)
							.setTextTypeface(StMainStyle.ROBOTO)
							.setTextAlignInt(2)
							.setWrapHeight(true)
							.initText();
					// The subtitle is centred under the title at 75 percent of the container's
					// width.
					shareSubtitle.getLayout().x(SL.X.POS_CENTER, 0, shareTitle)
							.y(SL.Y.SOUTH_OF, 0, shareTitle)
							.w(SL.W.PERCENT, 0, mContainerSelect, 0.75f)
							.h(SL.H.ABSOLUTE, StMainStyle.DIP_400 * 2, null);
					profileViews.add(shareSubtitle);
					// Transparent 30dp spacer below the subtitle that leaves room at the bottom of
					// the scroll.
					SleekColorArea bottomSpaceFill = new SleekColorArea(0, false, true, false, false, 0);
					bottomSpaceFill.getLayout().x(SL.X.POS_CENTER, 0, shareSubtitle)
							.y(SL.Y.SOUTH_OF, 0, shareSubtitle)
							.w(SL.W.MATCH_PARENT, 0, shareSubtitle)
							.h(SL.H.ABSOLUTE, StMainStyle.DIP_30, null);
					profileViews.add(bottomSpaceFill);
				}
			}
			mContainerSelect.setScrollItems(profileViews);
		}
	}
	
	/**
	 * An id of -1 or less is replaced by the first profile in the unfiltered cached list. If
	 * nothing is cached, the negative id is stored as it is before the caller's runnable runs.
	 */
	public void selectProfile(int profileId) {
		if (profileId <= -1) {
			List<BizProfile> profiles = SoldadorBiz.getProfileHandler().getProfiles();
			if (profiles.size() > 0) {
				profileId = profiles.get(0).getProfileId();
			}
		}
		SoldadorBiz.getProfileHandler().setProfileId(profileId);
		mProfileSelectedRun.run();
	}
	
	/**
	 * Hours 4 to 11 give the morning greeting and 12 to 19 the day greeting; anything else, such
	 * as 20:00 or 03:00, gives the evening greeting. It is read once, when the select container is
	 * built.
	 */
	private static String getTimeOfDayGreeting() {
		Calendar calendar = Calendar.getInstance();
		int timeOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		if (timeOfDay >= 4 && timeOfDay < 12) {
			return AppResources.getString(R.string.profiles_time_of_day_greeting_morning);
		} else if (timeOfDay >= 12 && timeOfDay < 20) {
			return AppResources.getString(R.string.profiles_time_of_day_greeting_day);
		} else {
			return AppResources.getString(R.string.profiles_time_of_day_greeting_evening);
		}
	}
	
	/**
	 * Back handling also serves backdrop taps. It returns true only when it has run
	 * mProfileSelectedRun; every other case returns false.
	 */
	private IPillarBackPressed mOnBackPressed = new IPillarBackPressed() {
		
		// Priority is taken once, when the dialog is created.
		private int mBackPrio = StIPillarBackPressed.getNextBackPriority();
		private long mBackPressedTS = 0;
		
		@Override
		public int backPriority() {
			return mBackPrio;
		}
		
		@Override
		public boolean onBackPressed() {
			// Prevent double pressing
			if (StTimestamp.isDiffLessThan(mBackPressedTS, ANIM_HALF_CONTAINER_NEXT)) {
				return false;
			}
			mBackPressedTS = System.currentTimeMillis();
			boolean handled = false;
			switch (mMode) {
				case MODE_SELECT:
					// Select mode refuses to close, shaking the container and then resizing it,
					// when all of these hold: the dialog was not opened explicitly with a prior
					// profile that still exists, it is online or has profiles, and the kids filter
					// was not forced from outside. For example, an implicit show while online
					// shakes; an explicit show whose prior profile still exists closes through
					// mProfileSelectedRun.
					if (!(mExplicitShow && profileIdExists(mPreviousProfileId))
							&& (Ton.get().isOnline() || getProfiles().size() != 0)
							&& (!mFilterKidsOnly || SoldadorSubscription.isKidsOnly())) {
						mContainerSelect.setSleekAnimView(new SAVpercent(StMainStyle.ANIM_ANDROID_MEDIUM, false, System.currentTimeMillis(),
								StSleekAnim.getAnimIllegalAction(), ISleekDrawView.NO_DRAW));
						animateToTotalHeight(System.currentTimeMillis(), mContainerSelect);
					}
					else {
						mProfileSelectedRun.run();
						handled = true;
					}
					break;
				case MODE_CREATE_TYPE:
					mMode = MODE_SELECT;
					changeContainer(false, mContainerCreateType, mContainerSelect);
					break;
				case MODE_CREATE_REGULAR_DETAILS:
					// Magazines-only subscriptions skipped the type chooser on the way in, so back
					// returns straight to select.
					if (SoldadorSubscription.isMagazinesOnly()) {
						mMode = MODE_SELECT;
						changeContainer(false, mContainerCreateRegularDetails, mContainerSelect);
					}
					else {
						mMode = MODE_CREATE_TYPE;
						changeContainer(false, mContainerCreateRegularDetails, mContainerCreateType);
					}
					break;
				case MODE_EDIT_REGULAR_DETAILS:
					mMode = MODE_SELECT;
					changeContainer(false, mContainerEditRegularDetails, mContainerSelect);
					break;
				case MODE_CREATE_KIDS_DETAILS:
					// With the kids filter on and no kids profiles, the select list has nothing to
					// return to. A kids-only subscription that is online shakes instead; any other
					// case closes through the runnable. When kids profiles exist, kids-only
					// subscriptions return to select and all others return to the type chooser.
					if (mFilterKidsOnly && getProfiles().size() == 0) {
						if (Ton.get().isOnline() && SoldadorSubscription.isKidsOnly()) {
							mContainerCreateKidsDetails.setSleekAnimView(new SAVpercent(StMainStyle.ANIM_ANDROID_MEDIUM, false, System.currentTimeMillis(),
									StSleekAnim.getAnimIllegalAction(), ISleekDrawView.NO_DRAW));
							animateToTotalHeight(System.currentTimeMillis(), mContainerCreateKidsDetails);
						}
						else {
							handled = true;
							mProfileSelectedRun.run();
						}
					}
					else if (SoldadorSubscription.isKidsOnly()) {
						mMode = MODE_SELECT;
						changeContainer(false, mContainerCreateKidsDetails, mContainerSelect);
					}
					else {
						mMode = MODE_CREATE_TYPE;
						changeContainer(false, mContainerCreateKidsDetails, mContainerCreateType);
					}
					break;
				case MODE_EDIT_KIDS_DETAILS:
					mMode = MODE_SELECT;
					changeContainer(false, mContainerEditKidsDetails, mContainerSelect);
					break;
			}
			return handled;
		}
	};
}
