/*
 * Fragment base that, on attach, starts two happening listeners scoped to the current activity id
 * and mCustomGroupId, both ending in onBannerSizeUpdated. One forwards an Integer height from
 * SubscriptionBanner.BANNER_SIZE_UPDATED. The other reacts to subscription or channel changes.
 * When no channel exists, it reports the guest banner height for guest users and 0 for everyone
 * else.
 */
package com.soldador.ui.base;

import android.app.Activity;

import com.soldador.lib.happening.HappeningListener;
import com.soldador.statik.SoldadorChannel;
import com.soldador.statik.SoldadorSubscription;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.pillar.PillarContainer;
import com.soldador.ui.general.SubscriptionBanner;
import com.soldador.ui.main.StMainStyle;

public class BaseMainFragment extends PillarContainer {

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		new HappeningListener(
				param -> {
					if (param instanceof Integer) {
						onBannerSizeUpdated(((Integer)param));
					}
					return null;
				}, SubscriptionBanner.BANNER_SIZE_UPDATED, -1,
				new int[]{AppActivity.getActivityId(), mCustomGroupId}
		).startListening();

		new HappeningListener(
				param -> {
					if (!SoldadorChannel.hasChannel()) {
						if (SoldadorSubscription.isGuestUser()) {
							onBannerSizeUpdated(StMainStyle.GUEST_BANNER_HEIGHT);
						} else {
							onBannerSizeUpdated(0);
						}
					}
					return null;
				},
				AppActivity.getUiHandler(), "SoldadorBeacon.event.subscriptionTypeOrChannelChanged",
				-1, new int[] {AppActivity.getActivityId(), mCustomGroupId}
		).startListening();
	}

	/**
	 * An empty hook here; subclasses override it to react to the new banner height in pixels.
	 */
	protected void onBannerSizeUpdated(int heightPx) {

	}
}
