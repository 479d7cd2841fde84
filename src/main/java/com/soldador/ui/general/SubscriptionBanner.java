/*
 * A layout view that shows a banner for the current channel with data loaded from the API.
 * setupView inflates a layout chosen by tablet or landscape and calls checkAndUpdateBanner. That
 * method can show the info held in memory and, at most once a minute unless forced, requests fresh
 * info. A successful reply is cached per user in SharedPreferences and shown; a failed one falls
 * back to that cache. onGetInfo shows or hides the banner and publishes its height through
 * AppState and a BANNER_SIZE_UPDATED event, and getBannerHeight reads that height back. A listener
 * added while the view is attached forces a refresh when the subscription type or channel changes.
 */
package com.soldador.ui.general;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldador.api.SoldadorApiCallback;
import com.soldador.api.SoldadorAsyncApi;
import com.soldador.api.model.SubscriptionBannerInfo;
import com.soldador.api.model.responses.SubscriptionBannerResponse;
import com.soldador.api.retrofit.RestClient;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.happening.Happening;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.lib.happening.HappeningLog;
import com.soldador.main.R;
import com.soldador.segment.io.StSegment;
import com.soldador.statik.SoldadorChannel;
import com.soldador.statik.SoldadorSubscription;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.app.state.AppState;
import com.soldador.support.app.state.AppStateData;
import com.soldador.support.compat.CompatScreen;
import com.soldador.support.log.StLog;
import com.soldador.support.time.StTimestamp;
import com.soldador.ui.main.StMainStyle;
import com.soldador.uri.StURI;

/**
 * Banner that shows subscription info for the current channel.
 */
public class SubscriptionBanner extends RelativeLayout implements View.OnClickListener {

    //========================================== CONSTANTS ============================================================================

    public static final String BANNER_SIZE_UPDATED = Happening.getEventName(SubscriptionBanner.class, "bannerSizeUpdated");
    /**
     * SharedPreferences file that holds the cached banner JSON.
     */
    private static final String PREF_NAME = "SubscriptionBanner";
    /**
     * The user's uid is appended to this prefix, so each user has their own cached entry.
     */
    private static final String PREF_CACHED_INFO = "cached_banner_info_";
    /**
     * 1000 × 60 = 60,000 ms, so a refresh that is not forced happens at most once a minute.
     */
    private static final long BANNER_INFO_REFRESH_GAP = 1000l * 60l;
    private static final String BUTTON_STYLE_BLUE = "blue";
    private static final String BUTTON_STYLE_WHITE = "white";

    /**
     * Key under which the last published height is stored in AppState for the current activity.
     */
    private static final String APP_STATE_BANNER_HEIGHT = "APP_STATE_BANNER_HEIGHT";

    //========================================== VARIABLES ============================================================================
    private View mRoot;
    private View mButtonContainer;
    private TextView mButtonTitle;
    private TextView mButtonSubtitle;
    private TextView mTitleText;
    private TextView mDescriptionText;
    private String mBannerClickUrl;
    /**
     * The last info received from the server, kept in memory so that a rebuilt layout can show it
     * at once.
     */
    private SubscriptionBannerInfo mLastInfo;
    /**
     * Group id shared by the event listeners, so that onDetachedFromWindow can remove them all at
     * once.
     */
    private int mCustomGroupId;
    /**
     * -1 means no request has been made yet, which always allows the first one.
     */
    private long mLastRefreshTime = -1;
    private String mButtonStyle;
    /**
     * Starts at -1 so that the first update always publishes a height, even 0.
     */
    private int mLastBannerHeight = -1;

    //===================================================== STATIC METHODS ===========================================================================
    public static int getBannerHeight() {
        //Guest users without a channel get a fixed banner height
        if (!SoldadorChannel.hasChannel() && SoldadorSubscription.isGuestUser()) {
            // Guests without a channel get the fixed style height, whatever the stored state
            // holds.
            return StMainStyle.GUEST_BANNER_HEIGHT;
        } else {
            AppStateData bannerHeightState = AppState.getState(AppActivity.getActivityId(), APP_STATE_BANNER_HEIGHT);
            // Returns 0 when no height has been stored or the stored value is not an Integer.
            return bannerHeightState != null && bannerHeightState.valueIs(Integer.class) ? (int) bannerHeightState.stateValue : 0;
        }
    }

    //===================================================== INITS ============================================================================
    public SubscriptionBanner(Context context) {
        super(context);
        init();
    }

    public SubscriptionBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubscriptionBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the views on rotation so that the layout matching the new orientation is used.
        this.setupView();
    }

    private void init() {
        // A fresh group id per instance keeps this banner's listeners apart from those of other
        // instances.
        mCustomGroupId = Happening.getUniqueCustomGroupId();
        this.setupView();
    }

    private void setupView() {
        // Inflate Views
        if (mRoot!=null) {
            // The old root is removed before the replacement is inflated, so only one layout is
            // ever attached.
            this.removeView(mRoot);
            // The new button starts with the default look, so the style must be applied again.
            mButtonStyle = null;
        }
        // Tablets and landscape screens use the wide layout, and phones in portrait use the
        // compact one.
        if (CompatScreen.isDeviceTablet(getContext()) || CompatScreen.isLandscapeMode(getContext())) {
            mRoot = inflate(getContext(), R.layout.view_subscription_banner, null);
        }
        else {
            mRoot = inflate(getContext(), R.layout.view_subscription_banner_phone, null);
        }
        this.addView(mRoot, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // In the layout editor, view wiring and the network request are skipped.
        if (this.isInEditMode()) return;
        // Assign Views to container
        mTitleText = (TextView) mRoot.findViewById(R.id.banner_info_title);
        mDescriptionText = (TextView) mRoot.findViewById(R.id.banner_info_description);
        mButtonContainer = mRoot.findViewById(R.id.banner_button);
        mButtonContainer.setOnClickListener(this);
        mButtonTitle = (TextView) mRoot.findViewById(R.id.banner_button_title);
        mButtonSubtitle = (TextView) mRoot.findViewById(R.id.banner_button_info);
        // The root also gets this listener, but onClick acts only on the button id, so taps
        // elsewhere on the banner do nothing.
        mRoot.setOnClickListener(this);
        // Hide Root View
        mRoot.setVisibility(View.GONE);
        // Check and update the banner
        this.checkAndUpdateBanner(true, false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Update the banner when the subscription type or channel changes.
        new HappeningListener(e -> {
            // Passing true as the second argument forces a request even within the gap, and held
            // info is not shown first.
            this.checkAndUpdateBanner(false, true);
            return null;
        }, "SoldadorBeacon.event.subscriptionTypeOrChannelChanged", -1, new int[] {AppActivity.getActivityId(), AppActivity.getActivityId(), mCustomGroupId}).startListening();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes every listener in this instance's group, including the one added in
        // onAttachedToWindow.
        Happening.removeListeners(mCustomGroupId);
    }

    // Make sure we send out events when our height changes
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs on every measure pass; updateBannerHeightState only publishes when the height has
        // actually changed.
        this.updateBannerHeightState(this.getMeasuredHeight());
    }

    private void checkAndUpdateBanner(boolean showCachedInfo, boolean showAnimation) {
        //If we have previully set lastInfo, show that first
        if (showCachedInfo && mLastInfo !=null) this.onGetInfo(mLastInfo);
        // Skip the refresh if the last one was recent, unless forced
        if (showAnimation || mLastRefreshTime == -1 || !StTimestamp.isDiffLessThan(mLastRefreshTime, BANNER_INFO_REFRESH_GAP)) {
            // The time is set before the request is sent, so a failed request also counts toward
            // the one-minute gap.
            mLastRefreshTime = System.currentTimeMillis();
            SoldadorAsyncApi.getSubscriptionBanner(new SoldadorApiCallback<SubscriptionBannerResponse>(SubscriptionBannerResponse.class) {
                @Override
                public void onCallSuccess(SubscriptionBannerResponse serverResponse) {
                    SubscriptionBannerInfo result = serverResponse.getSubscriptionBanner();
                    // A reply without banner info leaves the current banner and cache as they are.
                    if (result == null) return;
                    storeInfoToCache(result);
                    onGetInfo(result);
                }

                @Override
                public void onCallFailed() {
                    // On failure the stored cache is used, which may come from an earlier session
                    // of the same user; mLastInfo is not updated on this path.
                    SubscriptionBannerInfo cachedInfo = loadCachedInfo();
                    if (cachedInfo == null) return;
                    onGetInfo(cachedInfo);
                }
            });
        }
    }

    private void onGetInfo(SubscriptionBannerInfo theBannerInfo) {
        //Only show, if the user has a channel and the info is enabled.
        if (SoldadorChannel.hasChannel() && theBannerInfo != null && theBannerInfo.isEnabled()) {
            HappeningLog.log(SubscriptionBanner.class, "SoldadorChannel.getChannel()", SoldadorChannel.getChannel(), "theBannerInfo.isEnabled()", theBannerInfo.isEnabled());
            // Posting to the root queues the update on the root's message queue instead of running
            // it inside this call.
            this.mRoot.post(() -> {
                this.mRoot.setVisibility(View.VISIBLE);
                this.updateBannerInfo(theBannerInfo);
                // The measured height read here can be from before these changes; later measure
                // passes publish any new height through onMeasure.
                this.updateBannerHeightState(this.getMeasuredHeight());
            });
            return;
        }
        //Result is null or info is disabled - Reset and collapse root view.
        HappeningLog.log(SubscriptionBanner.class, "theBannerInfo", "NULL");
        // The hide path runs at once and publishes 0, so anything laid out around the banner can
        // reclaim the space.
        this.mRoot.setVisibility(View.GONE);
        this.updateBannerHeightState(0);
    }

    private void updateBannerInfo(SubscriptionBannerInfo theInfo) {
        // Set texts
        if (TextUtils.isEmpty(theInfo.getHeading())) mTitleText.setVisibility(View.GONE);
        else {
            mTitleText.setVisibility(View.VISIBLE);
            mTitleText.setText(theInfo.getHeading());
        }
        if (TextUtils.isEmpty(theInfo.getHtmlMessage())) mDescriptionText.setVisibility(View.GONE);
        else {
            mDescriptionText.setVisibility(View.VISIBLE);
            // Html.fromHtml turns the message's markup into styled text.
            mDescriptionText.setText(Html.fromHtml(theInfo.getHtmlMessage()));
        }
        // Button texts are set even when the button is hidden.
        mButtonTitle.setText(theInfo.getButtonTitle());
        mButtonSubtitle.setText(theInfo.getButtonSubtitle());
        this.updateButtonStyle(theInfo.getButtonStyle());
        // Set data
        mBannerClickUrl = theInfo.getButtonLink();
        // The stored link is used only by onClick, and only when the button is visible to be
        // tapped.
        if (theInfo.isShowButton()) mButtonContainer.setVisibility(View.VISIBLE);
        else mButtonContainer.setVisibility(View.GONE);
    }

    private void updateButtonStyle(String newStyle) {
        // A missing style keeps whatever style is shown now.
        if (newStyle == null) return;
        if (mButtonStyle == null || !mButtonStyle.equals(newStyle)) {
            // No shake when a style is first applied after a layout rebuild, only when it changes
            // from one style to another; blue followed by white gives the white selector, blue
            // text and a shake.
            boolean doAnimation = mButtonStyle!=null;
            // A style that is neither blue nor white is still recorded, but the button keeps its
            // previous look.
            mButtonStyle = newStyle;
            if (BUTTON_STYLE_BLUE.equals(mButtonStyle)) {
                mButtonContainer.setBackgroundResource(R.drawable.selector_subscription_button_blue);
                mButtonTitle.setTextColor(AppResources.getColor(R.color.white));
                mButtonSubtitle.setTextColor(AppResources.getColor(R.color.white));
            }
            else if (BUTTON_STYLE_WHITE.equals(mButtonStyle)) {
                mButtonContainer.setBackgroundResource(R.drawable.selector_subscription_button_white);
                mButtonTitle.setTextColor(AppResources.getColor(R.color.subscription_button_blue));
                mButtonSubtitle.setTextColor(AppResources.getColor(R.color.subscription_button_blue));
            }
            if (doAnimation) {
                Animation shakeAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.shake_animation);
                mButtonContainer.startAnimation(shakeAnimation);
            }
        }
    }

    private void updateBannerHeightState(int newHeight) {
        // Skips the state write and the event when the height is the same, so repeated measure
        // passes send nothing.
        if (mLastBannerHeight != newHeight) {
            mLastBannerHeight = newHeight;
            AppState.setState(AppActivity.getActivityId(), APP_STATE_BANNER_HEIGHT, mLastBannerHeight);
            Happening.sendEvent(-1, BANNER_SIZE_UPDATED, mLastBannerHeight);
        }
    }

    //==================================================== CALLBACKS ===========================================================================
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.banner_button: {
                // An empty or missing link makes the tap do nothing, and nothing is tracked.
                if (!TextUtils.isEmpty(mBannerClickUrl)) {
                    StSegment.track("Tapped Free time banner");
                    StURI.executeURI(mBannerClickUrl);
                }
                break;
            }
        }
    }
    //==================================================== LOGIC ===========================================================================
    private SubscriptionBannerInfo loadCachedInfo() {
        try {
            // Reads the entry for the current user's uid; a missing or empty entry returns null.
            String jsonString = getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PREF_CACHED_INFO + Ton.get().getTokenUid().getUid(), null);
            if (!TextUtils.isEmpty(jsonString)) return (SubscriptionBannerInfo) RestClient.getUnTypedGson().fromJson(jsonString, SubscriptionBannerInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            StLog.logException(e);
        }
        return null;
    }

    private void storeInfoToCache(SubscriptionBannerInfo theInfo) {
        // Memory is updated before the disk write, so the info is held even if persisting it
        // fails.
        mLastInfo = theInfo;
        try {
            String jsonString = RestClient.getUnTypedGson().toJson(theInfo);
            if (jsonString!=null) {
                SharedPreferences pref = getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                String userUid = Ton.get().getTokenUid().getUid();
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(PREF_CACHED_INFO + userUid, jsonString);
                // apply() saves the change without waiting for the disk write to finish.
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
            StLog.logException(e);
        }
    }
}
