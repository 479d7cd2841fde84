/*
 * Hosts the main screen: onCreate registers resume and pause actions, stores login credentials
 * from the launching intent, shows a splash layout, initialises Ton and then checks login. Once
 * logged in, either right away or when the login flow runs loggedInUserRun, it builds a
 * MainCanvas, inflates the phone or tablet layout, attaches a side menu in a drawer and opens the
 * profile dialog. Choosing a profile refreshes the canvas and may follow the intent's deep link
 * instead of reloading the main menu. The mainCanvasInited flag guards canvas use in the
 * lifecycle, back and configuration handlers, and it is cleared while a login is in progress. Kids
 * profiles block deep links and keep the window full screen.
 */
package com.soldador.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import bolts.AppLinks;

import com.soldador.biz.SoldadorBiz;
import com.soldador.facebook.FbLifecycleHandler;
import com.soldador.facebook.FbLifecycleHolder;
import com.soldador.gcm.StPushManager;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.happening.Happening;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.reader.activity.ZreaderActivity;
import com.soldador.segment.io.StSegment;
import com.soldador.statik.SoldadorSubscription;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.compat.Compat;
import com.soldador.support.compat.CompatScreen;
import com.soldador.support.log.StLog;
import com.soldador.support.pillar.activity.PillarActivity;
import com.soldador.support.time.StTimestamp;
import com.soldador.ui.general.StartupSplashFade;
import com.soldador.ui.guest.SoldadorGuestBanner;
import com.soldador.ui.main.MainCanvas;
import com.soldador.ui.menu.SideMenuFragment;
import com.soldador.ui.profile.ProfileDialog;
import com.soldador.uri.StURI;

import io.intercom.android.sdk.Intercom;

import java.util.concurrent.CountDownLatch;

/**
 * Implements FbLifecycleHolder by returning the handler that onCreate creates.
 */
public class DashboardActivity extends PillarActivity implements FbLifecycleHolder {

    /**
     * Null until initMainCanvas runs, and set back to null when checkLogin starts a login over a
     * built canvas.
     */
    private MainCanvas mMainCanvas;
    /**
     * Set true only as the last step of initMainCanvas, so a true value means the canvas, layout
     * and menu all exist.
     */
    private boolean mainCanvasInited = false;
    /**
     * Intent extra keys that checkIntentCredentials reads as the token and uid.
     */
    public static final String EXTRA_SOLDADOR_UID = "soldador_uid", EXTRA_SOLDADOR_TOKEN = "soldador_token";
    private DrawerLayout mDrawerLayout;
    /**
     * Replaced with a new fragment on each initMenu call.
     */
    private SideMenuFragment mSideMenu;
    private FbLifecycleHandler mFbLifecycleHandler;
    /**
     * Kept so the next initMenu can unregister the previous listener before creating another one.
     */
    private HappeningListener menuSubscriptionListener;

    /**
     * On API 23 and above, ORs the light-status-bar flag into the view's current flags so the
     * other flags stay set; on older versions it does nothing.
     */
    public static void setLightStatusBar(View view){
        if (Build.VERSION.SDK_INT >= 23){
            int flags = view.getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            view.setSystemUiVisibility(flags);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // White status bar and black navigation bar.
        CompatScreen.setWindowStatusAndNavbarColors(getWindow(), Color.WHITE, Color.BLACK);
        // Created before initOneTime, so the handler already exists when checkLogin runs.
        mFbLifecycleHandler = new FbLifecycleHandler(this);
        initOneTime();
    }

    public MainCanvas getMainCanvas() {
        return mMainCanvas;
    }

    @Override
    public FbLifecycleHandler getFbLifecycleHandler() {
        return mFbLifecycleHandler;
    }

    /**
     * Registered with addActionOnResume in initOneTime.
     */
    private Runnable onResumeRun = new Runnable() {
        @Override
        public void run() {

            // Skip tracking the app open when the reader was paused less than a second ago
            if(!StTimestamp.isDiffLessThan(ZreaderActivity.sTimestampPause, 1000)) {
                try {
                    // Track App opened
                    Intercom.client().logEvent("Opened App");
                } catch (Exception ex) {
                    // Intercom failures are only logged, so the canvas still receives its resume
                    // below.
                    StLog.logException(ex);
                }
            }

            // Does nothing while the canvas is not built, for example during login.
            if(mainCanvasInited) mMainCanvas.activityOnResume();
        }
    };

    private Runnable onPauseRun = new Runnable() {
        @Override
        public void run() {
            if(mainCanvasInited) mMainCanvas.activityOnPause();
            // Segment events are flushed on every pause, after the canvas pause.
            StSegment.flush();
        }
    };

    /**
     * Starts at 1 and is counted down once at the end of the first checkLogin, so other code can
     * await that first check.
     */
    public final CountDownLatch checkLoginLatch = new CountDownLatch(1);

    private void initOneTime() {
        // Enters full screen on the window of AppActivity.get() when the active profile is for
        // kids.
        if (SoldadorBiz.getProfileHandler().isActiveProfileForKids()) Compat.setWindowFullScreen(AppActivity.get().getWindow());

        addActionOnResume(onResumeRun);
        addActionOnPause(onPauseRun);

        // Runs before checkLogin, so credentials passed in the intent are stored before login is
        // checked.
        checkIntentCredentials();
        
        // This layout stays until initMainCanvas or the background-video layout replaces the
        // content.
        setSplashMode();

        Ton.get().init();

        checkLogin();
    }

    public void checkLogin() {
        // Stays false when the user is already logged in, so no teardown happens below.
        boolean isLoggingIn = false;

        if(!Ton.get().isLoggedIn()) {

            // If we clicked on an intent which requires us to be logged in. Show alert.
            if(getIntent().getScheme() != null) {
                // Only links with a scheme get the sign-in toast; both branches then make the same
                // login call.
                Ton.get().showToast(AppResources.getString(R.string.general_sign_in_to_follow_url), true);
                // loggedInUserRun is passed as the callback that builds the UI after login.
                isLoggingIn = Ton.get().doLoginIfNecessary(this, loggedInUserRun);
            } else {
                isLoggingIn = Ton.get().doLoginIfNecessary(this, loggedInUserRun);
            }
        } else {
            // Already logged in: the canvas is built right away, on this call.
            loggedInUserRun.run();
        }

        if(isLoggingIn) {
            if(mainCanvasInited) {
                // Unload canvas. Clear stacks
                mMainCanvas.unloadCanvasChild(() -> setContentView(R.layout.layout_bg_video));
                mMainCanvas.clearCanvasDialogStack();
                // Clearing both fields makes every mainCanvasInited guard skip the canvas until
                // loggedInUserRun builds a new one.
                mMainCanvas = null;
                mainCanvasInited = false;
            } else {
                setContentView(R.layout.layout_bg_video);
            }
        }
        
        // The count check makes later calls to checkLogin leave the latch alone.
        if(checkLoginLatch.getCount() > 0) checkLoginLatch.countDown();
    }

    private Runnable loggedInUserRun = new Runnable() {
        @Override
        public void run() {

            // The login callback can run after the activity has started finishing; nothing is
            // built then.
            if(isFinishing()) return;

            initMainCanvas();

            // A kids-only subscription or a kids profile switches both the side menu and the
            // toolbar to kids mode.
            if(SoldadorSubscription.isKidsOnly() || SoldadorBiz.getProfileHandler().isActiveProfileForKids()) {
                getMenu().setMenuKidsMode(true);
                mMainCanvas.getToolbar().setKidsMode(true);
            }

            // A profile id of 0 or more loads the main view at once; a negative id skips it.
            if(SoldadorBiz.getProfileHandler().getProfileId() > -1) {
                // If profile id is persisted, load main menu automatically
                mMainCanvas.getMainMenu().loadMainView();
            }

            // Show profile dialog
            showProfileDialog(SoldadorBiz.getProfileHandler().getProfileId(), false, false);
        }
    };

    public void refreshUiFromMode() {
        // On the main thread the refresh runs at once; from any other thread it is posted to the
        // UI handler.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            refreshUiFromModeInner();
        } else {
            getUiHandler().post(() -> refreshUiFromModeInner());
        }
    }

    private void refreshUiFromModeInner() {
        // A no-op until the canvas is built.
        if (mainCanvasInited) {
            mMainCanvas.getMainMenu().loadMainView();
            mMainCanvas.refreshUiFromMode(true, true);
        }
    }

    /** Call this method to show the profile dialog, if this activity is alive. */
    public static boolean showProfileDialog(boolean isProfileChanging, boolean wasLoggedOut) {
        // Acts only when the current AppActivity is a DashboardActivity and returns whether the
        // dialog was requested.
        if (AppActivity.get() instanceof DashboardActivity) {
            ((DashboardActivity) AppActivity.get()).showProfileDialog(SoldadorBiz.getProfileHandler().getProfileId(), isProfileChanging, wasLoggedOut);
            return true;
        }
        return false;
    }

    /**
     * profileId is the id when the dialog opens; execProfileChosenAction compares it with the id
     * after the choice, so opening with 3 and choosing 5 counts as a switch.
     */
    private void showProfileDialog(int profileId, boolean isProfileChanging, boolean wasLoggedOut) {
        // Show profile(s) dialog
        ProfileDialog.showSelectProfile(this, isProfileChanging, wasLoggedOut, () -> {
            execProfileChosenAction(profileId);
        });
    }

    private void execProfileChosenAction(int profileId) {
        boolean profileSwitched = profileId != SoldadorBiz.getProfileHandler().getProfileId();

        // Refresh ui from profile type
        mMainCanvas.refreshUiFromMode(true, profileSwitched);

        // The main menu reloads on a profile switch unless a deep link is followed below.
        boolean reloadMenu = profileSwitched;

        // Uses the activity's current intent, which onNewIntent replaces for links with a scheme.
        boolean validIntent = StPushManager.processIntent(getIntent());

        // A valid deep link is followed instead of reloading the main menu, unless the profile is for kids
        if (validIntent) {
            if (SoldadorBiz.getProfileHandler().isActiveProfileForKids()) {
                // A kids profile gets an alert for scheme links and reloadMenu keeps its value.
                if(getIntent().getScheme() != null) Ton.get().displayAlert(AppResources.getString(R.string.kids_cannot_follow_url));
            } else {
                if (getIntent().getData() != null) {
                    // For other profiles an intent with data runs its URI and skips the menu
                    // reload.
                    reloadMenu = false;
                    StURI.executeURI(getIntent().getData().toString());
                }
            }
        }

        AppLinks.getTargetUrlFromInboundIntent(this, getIntent());

        // Reload main menu if necessary
        if(reloadMenu) getMenu().loadMainView();
    }

    /**
     * Does nothing before initMenu has found the drawer.
     */
    public void toggleMenu() {
        if(mDrawerLayout == null) {
            return;
        }

        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * true locks the drawer closed; false unlocks it.
     */
    public void lockMenuClosed(boolean lock) {
        if(mDrawerLayout == null) {
            return;
        }

        if(lock) mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        else mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public boolean isMenuVisible() {
        if(mDrawerLayout == null) {
            return false;
        }

        return mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public SideMenuFragment getMenu() {
        return mSideMenu;
    }

    /**
     * Called from initMainCanvas after setContentView, because it looks up drawer_layout and
     * left_drawer in that layout and hands the new canvas to the menu.
     */
    private void initMenu() {

        // Unregister from old menu if any
        Happening.removeListener(menuSubscriptionListener);
    
        mDrawerLayout = findViewById(R.id.drawer_layout);

        mSideMenu = new SideMenuFragment();
        mSideMenu.setMainCanvas(mMainCanvas);
    
        ViewGroup leftNav = findViewById(R.id.left_drawer);
        // Views of a previous menu are removed before the new fragment attaches.
        leftNav.removeAllViews();
        mSideMenu.attachToParent(leftNav);

        // Runs on the UI handler for the named event, limited to this activity's id.
        menuSubscriptionListener  = new HappeningListener(event -> {

            // Update side menu
            // Side menu might be null if switch profile kids
            if(mSideMenu != null && !SoldadorBiz.getProfileHandler().isActiveProfileForKids()) {
                // Rebuilds the menu elements, then the adapter data, then restores the selected
                // item, in that order.
                mSideMenu.setupMainMenuElements();
                mSideMenu.updateAdapterData();
                mSideMenu.setLastSelectedItemChecked();
            }
            return null;
        }, getUiHandler(), "SoldadorBeacon.event.subscriptionTypeOrChannelChanged", -1, new int[]{getActivityId()});
        menuSubscriptionListener.startListening();
    }

    public void setSplashMode() {
        // Also used as the first content in initOneTime.
        setContentView(R.layout.activity_splash);
        setLightStatusBar(getWindow().getDecorView());
    }

    private void initMainCanvas() {
        // The canvas is tied to this activity's id.
        mMainCanvas = new MainCanvas(this, getActivityId());

        // Init splash
        StartupSplashFade splash = new StartupSplashFade(mMainCanvas);
        // The splash dialog is added before the canvas is attached to the layout.
        mMainCanvas.addCanvasDialog(splash);

        // Soldador guest mode
        mMainCanvas.addSleek(new SoldadorGuestBanner());

        // Sets the light-status-bar flag on the canvas view itself.
        setLightStatusBar(mMainCanvas);

        // Tablets and phones use different layouts; both must contain main_frame_layout,
        // drawer_layout and left_drawer.
        if(CompatScreen.isDeviceTablet(this)) {
            setContentView(R.layout.activity_dashboard_main_tablet);
        } else {
            setContentView(R.layout.activity_dashboard_main);
        }
    
        FrameLayout flMain = findViewById(R.id.main_frame_layout);
        // Index 0 puts the canvas beneath the frame's other children, filling the frame.
        flMain.addView(mMainCanvas, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        initMenu();

        // Set only after the layout, canvas and menu exist.
        mainCanvasInited = true;

        // URI actions are bound to the new canvas, replacing those of any earlier one.
        StURI.setSoldadorActions(new SoldadorUriActions(mMainCanvas));
    }

    private void checkIntentCredentials() {
        // Only the app itself can start this activity by its own name; other apps reach it through
        // the manifest's exported link alias, whose intents are not taken as a login.
        if(getIntent().getStringExtra(EXTRA_SOLDADOR_UID) != null && getComponentName().getClassName().equals(DashboardActivity.class.getName())) {

            // The token extra is read as it is, whether or not it is present; only the uid is
            // checked.
            String token = getIntent().getStringExtra(EXTRA_SOLDADOR_TOKEN);
            String uid = getIntent().getStringExtra(EXTRA_SOLDADOR_UID);

            Ton.get().loginUserToInternalStorage(token, uid);
        }
    }

    /**
     * Checks run in order: logged in, push processing accepts the intent, not a kids profile, then
     * the intent has data.
     */
    private void checkNewIntent(Intent intent) {

        // Make sure we are logged in
        if(!Ton.get().isLoggedIn()) return;

        // Make sure we process a notification
        if(!StPushManager.processIntent(intent)) return;

        // No valid intents for kids profile
        if(SoldadorBiz.getProfileHandler().isActiveProfileForKids()) {
            // We are going to follow a deep link. Kids not allowed. Show alert.
            if(intent.getScheme() != null) Ton.get().displayAlert(AppResources.getString(R.string.kids_cannot_follow_url));
            // Kids profiles never follow the link, with or without the alert.
            return;
        }

        if(intent.getData() != null) {
            // The inbound app link is read before the URI is run.
            AppLinks.getTargetUrlFromInboundIntent(this, intent);

            StURI.executeURI(intent.getData().toString());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only intents with a scheme are handled here
        if(intent.getScheme() == null) return;

        // Replacing the activity's intent makes later getIntent calls see this link.
        setIntent(intent);

        checkNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // Fragment back-stack entries are popped first; otherwise the canvas gets the press, and
        // the default runs if the canvas is missing or declines it.
        if (supportFragmentManager.getBackStackEntryCount() > 0) super.onBackPressed();
        else {

            // If we return false, then it must be handled by super
            if (!mainCanvasInited || !mMainCanvas.activityOnBack()) super.onBackPressed();
        }
    }

    private void kitKatBuggFixOrientationChange(Configuration configuration) {

        // Workaround for orientation change issues
        if(!mainCanvasInited) {
            // Without a canvas only the normal configuration handling runs.
            super.onConfigurationChanged(configuration);
            return;
        }

        // Block draw. Dispatch window focus changed should trigger new setting fullscreen
        mMainCanvas.setBlockDraw(true);
        // Drawing is blocked and all sleeks are unloaded before the configuration is applied.
        mMainCanvas.forceUnloadAllSleek();

        getWindow().getDecorView().setSystemUiVisibility(67110144);
        // The new configuration is applied only after the UI visibility flags are set.
        super.onConfigurationChanged(configuration);

        // After 300 ms drawing resumes and full screen is applied again.
        getUiHandler().postDelayed(() -> {
            mMainCanvas.setBlockDraw(false);
            Compat.setWindowFullScreen(getWindow());
        }, 300);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Only kids profiles on API 19 or above take the workaround; every other case uses the
        // default handling.
        if (!SoldadorBiz.getProfileHandler().isActiveProfileForKids()) {
            super.onConfigurationChanged(newConfig);
            return;
        }

        // Below API level 19 the fix is skipped
        if(!Compat.isApiLevelAtLeast19kitKat()) {
            super.onConfigurationChanged(newConfig);
            return;
        }

        kitKatBuggFixOrientationChange(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Logged under the SleekCanvas tag.
        StLog.log(SleekCanvas.class, "checkFocusNativeFocusView", "DashboardActivity.onWindowFocusChanged() CALLED");

        if (!SoldadorBiz.getProfileHandler().isActiveProfileForKids()) {
            super.onWindowFocusChanged(hasFocus);
            return;
        }

        super.onWindowFocusChanged(hasFocus);
        // Kids profiles re-enter full screen whenever the window regains focus.
        if(hasFocus) Compat.setWindowFullScreen(getWindow());
    }
}
