package com.soldador.global.stpo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.soldador.api.SoldadorTokenUid;
import com.soldador.global.StartupCheck;
import com.soldador.lib.happening.Happening;
import com.soldador.main.R;
import com.soldador.pod.issuedata.IssueDataMigrate;
import com.soldador.reader.dataio.sdcard.SoldadorHashData;
import com.soldador.support.app.AppContext;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.compat.Compat;
import com.soldador.support.compat.CompatScreen;
import com.soldador.support.device.DeviceNetwork;
import com.soldador.support.device.DeviceUUID;
import com.soldador.support.log.StLog;
import com.soldador.support.sdcard.FileCache;
import com.soldador.support.sdcard.StInternalStorage;
import com.soldador.ui.user.UserAuthenticateDialog;

import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * App-wide state behind Ton.get(): session token and uid, device UUID, screen class, and UI
 * helpers for alerts, toasts and dialogs.
 */
public class StPo {

    /**
     * Happening event triggered when init is done.
     */
    public static final String EVENT_INIT_DONE = Happening.getEventName(StPo.class, "init_done");

    private static final String AES_PASS_FILE = "aes_pass";

    private static final String LOGIN_TOKEN_FILE = "login_token";

    private static final String LOGIN_UID_FILE = "login_uid";

    /**
     * File name of the legacy device UUID file.
     */
    private static final String DEVICE_UUID_FILE = "device_uuid";
    
    /**
     * Threshold in inches used to determine if device screen is tablet size.
     */
    private static final double TABLET_INCH_SIZE_THRESHOLD = 6.0;

    /**
     * This field is static and volatile, so login state is shared across instances and visible
     * across threads. Writes go through setLoggedInTokenAndUid.
     */
    private static volatile SoldadorTokenUid tokUid = null;

    private List<String> magazineLanguages = null;
    
    private String deviceUUID = null;
    
    private boolean isTabletSizedScreen = false;

    private boolean alreadyInitialized = false;

    /**
     * A latch representing the logical finish of the initial StPo init().
     * Note: Certain operations are still ongoing after this latch is released (i.e.  
     * migration of legacy data).
     */
    public final CountDownLatch initLatch = new CountDownLatch(1);

    /**
     * Initialize context components and routines.
     */
    public void init() {
        // The flag is not synchronized, so only repeat calls from one thread are guarded.
        if (alreadyInitialized) return;
        alreadyInitialized = true;
        
        initDeviceUUID();
        
        // Handle app upgrade or reinstalls regarding legacy session data. 
        if (loginUserFromInternalStorage()) {
            // Session data was found.
            String token = Ton.get().getTokenUid().getToken();
            String uid = Ton.get().getTokenUid().getUid();
            String email = SoldadorHashData.getEntry("user_email");
            // The stored session is cleared without stamping the app version, so deleteOldAppDir
            // still sees the old one; its return value decides whether the session is restored
            // here or inside the cleanup.
            setLoggedInTokenAndUid(null, null);
            clearInternalSessionData();
            if (!StartupCheck.deleteOldAppDir(true, token, uid, email)) {
                // No cleanup happened, so the session cleared above is written back.
                loginUserToInternalStorage(token, uid);
            }
        } else {
            // Session data was NOT found.
            StartupCheck.deleteOldAppDir(false, null, null, null);
        }
        
        // FileCache init & clear.
        FileCache.ensureCacheDirExists();
        FileCache.clearCache();
        
        // For example, a 7-inch screen counts as tablet-sized and a 6.0-inch screen does not,
        // because the comparison is strict.
        setTabletSizedScreen(CompatScreen.getPhysicalScreenInches(AppContext.get(), true) > TABLET_INCH_SIZE_THRESHOLD); 
        
        // The latch is released before the event is sent, so listeners can rely on init state
        // being ready.
        initLatch.countDown();
        Happening.sendEvent(-1, EVENT_INIT_DONE, null);
        
        // Legacy data migration is ongoing in the background from this point.  
        new Thread(() -> {
            IssueDataMigrate.migrateLegacyMagazineIssues();
        }).start();
    }

    public boolean isOnline() {
        return DeviceNetwork.isOnline(AppContext.get());
    }
    
    // Generic device related stuff.
    private void initDeviceUUID() {
        // The legacy UUID file is deleted on every call, after the UUID is read through
        // DeviceUUID.
        deviceUUID = DeviceUUID.getUUID(AppContext.get());
        // Delete legacy file.
        StInternalStorage.deleteFileOrDir(getInternalFileDeviceUUID());
    }
    
    // Generic device related stuff.
    private File getInternalFileDeviceUUID() {
        return StInternalStorage.getInternalFile(AppContext.get(), "login_dir", DEVICE_UUID_FILE);
    }
    
    /**
     * @return The device UUID.
     */
    public String getDeviceUUID() {
        // A lazy fallback for callers that reach this before init() has run.
        if (deviceUUID == null) {
            initDeviceUUID();
        }
        return deviceUUID;
    }
    
    public SoldadorTokenUid getTokenUid() {
        return tokUid;
    }

    public boolean isLoggedIn() {
        return tokUid != null;
    }

    private static void setLoggedInTokenAndUid(String token, String uid) {
        // A null or empty token or uid always results in logged-out state, never in a half-filled
        // SoldadorTokenUid.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(uid)) {
            tokUid = null;
        } else {
            SoldadorTokenUid tu_new = new SoldadorTokenUid();
            tu_new.setToken(token);
            tu_new.setUid(uid);
            tokUid = tu_new;
        }
    }

    /**
     * Login user from internal storage if token and uid exist.
     * @return 'True' if user session was loaded from stored tokUid, 'false' if not.
     */
    public static boolean loginUserFromInternalStorage() {
        String tokStored = loadTokenInternalStorage();
        String uidStored = loadUidInternalStorage();
        if (TextUtils.isEmpty(tokStored) || TextUtils.isEmpty(uidStored)) {
            setLoggedInTokenAndUid(null, null);
            return false;
        } else {
            setLoggedInTokenAndUid(tokStored, uidStored);
            return true;
        }
    }

    public void loginUserToInternalStorage(String token, String uid) {
        // This locks on the instance, but tokUid is static, so static callers such as
        // loginUserFromInternalStorage are not covered by the lock.
        synchronized (this) {
            setLoggedInTokenAndUid(token, uid);
            // Empty credentials act as a logout: stored files are deleted and the version is
            // stamped.
            if (tokUid != null) {
                saveTokenInternalStorage(tokUid.getToken());
                saveUidInternalStorage(tokUid.getUid());
            } else {
                clearInternalSessionData();
                StartupCheck.saveCurrAppVersion();
            }
        }
    }

    public void logoutUserFromInternalStorage() {
        synchronized (this) {
            setLoggedInTokenAndUid(null, null);
            clearInternalSessionData();
            StartupCheck.saveCurrAppVersion();
        }
    }

    // Session Internal Storage
    private void saveTokenInternalStorage(String token) {
        StInternalStorage.writeToFile(getInternalFileToken(), token);
    }

    private void saveUidInternalStorage(String uid) {
        StInternalStorage.writeToFile(getInternalFileUid(), uid);
    }

    private static String loadTokenInternalStorage() {
        return StInternalStorage.readFromFile(getInternalFileToken());
    }

    private static String loadUidInternalStorage() {
        return StInternalStorage.readFromFile(getInternalFileUid());
    }

    public void clearInternalSessionData() {
        deleteTokenInternalStorage();
        deleteUidInternalStorage();
    }

    private boolean deleteTokenInternalStorage() {
        return StInternalStorage.deleteFileOrDir(getInternalFileToken());
    }

    private boolean deleteUidInternalStorage() {
        return StInternalStorage.deleteFileOrDir(getInternalFileUid());
    }

    private static File getInternalFileToken() {
        return StInternalStorage.getInternalFile(AppContext.get(), "login_dir", LOGIN_TOKEN_FILE);
    }

    private static File getInternalFileUid() {
        return StInternalStorage.getInternalFile(AppContext.get(), "login_dir", LOGIN_UID_FILE);
    }

    public void setMagazineLanguages(List<String> languageFilters) {
        if (languageFilters == null) return;
        magazineLanguages = languageFilters;
    }

    public List<String> getMagazineLanguages() {
        return magazineLanguages;
    }

    /**
     * Returns true when a login dialog was shown and false when the runnable ran at once.
     * runnableLoginSuccess must be non-null for the logged-in path.
     */
    public boolean doLoginIfNecessary(Activity activity, final Runnable runnableLoginSuccess) {
        // Relog
        if (!isLoggedIn()) loginUserFromInternalStorage();
        // Start login dialog.
        if (!isLoggedIn()) {
            new UserAuthenticateDialog(activity, false, runnableLoginSuccess).show();
            return true;
        } else {
            runnableLoginSuccess.run();
            return false;
        }
    }
    
    public String failedApiCallGenericMsg() {
        if (isOnline()) {
            return AppResources.getString(R.string.general_failed_api_call_online);
        } else {
            return AppResources.getString(R.string.general_failed_api_call_offline);
        }
    }
    
    /**
     * Display alert with generic return msg. Note: Executed directly on current thread.
     */
    public void displayFailedApiCallAlert() {
        displayFailedApiCallAlert(false);
    }
    
    /**
     * Display alert with generic return msg.
     * @param postOnUiThread Post to main UI thread as runnable, or execute directly on current thread.
     */
    public void displayFailedApiCallAlert(final boolean postOnUiThread) {
        if (postOnUiThread) {
            displayAlertUiThread(failedApiCallGenericMsg());
        } else {
            displayAlert(failedApiCallGenericMsg());
        }
    }

    /**
     * Display an alert on main UI thread.
     * @param alertMsg Body text of alert.
     */
    public void displayAlertUiThread(final String alertMsg) {
        AppActivity.postUi(() -> {
            displayAlert(alertMsg);
        });
    }

    /**
     * Display an alert.
     * @param alertMsg Body text of alert.
     */
    public void displayAlert(final String alertMsg) {
        displayAlert(alertMsg, null);
    }

    /**
     * Display an alert once.
     * @param alertMsg Body text of alert.
     * @param onOkClick (Optional) Runnable executed when OK button is clicked.
     */
    public void displayAlert(final String alertMsg, final Runnable onOkClick) {
        displayAlert(R.style.Soldador_Dialog_Alert_Light, alertMsg, onOkClick);
    }

    /**
     * Display an alert once.
     * @param style Style resource used for the AlertDialog.Builder.
     * @param alertMsg Body text of alert.
     * @param onOkClick (Optional) Runnable executed when OK button is clicked.
     */
    public void displayAlert(final int style, final String alertMsg, final Runnable onOkClick) {
        Activity activity = AppActivity.get();
        // With no current activity, the alert is silently dropped.
        if (activity == null) return;

        try {
            AlertDialog.Builder builder;
            // A style of 0 or less falls back to the default dialog theme.
            if (style > 0) {
                builder = new AlertDialog.Builder(activity, style);
            } else {
                builder = new AlertDialog.Builder(activity);
            }

            AlertDialog alertDialog = builder.setMessage(alertMsg).setCancelable(false)
                    .setNeutralButton(AppResources.getString(R.string.general_ok), (dialog, id) -> {
                        dialog.cancel();
                        if (onOkClick != null) onOkClick.run();
                    }).create();
            alertDialog.show();
        } catch (WindowManager.BadTokenException e) {
            StLog.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Shows toast notifying user about being offline.
     */
    public void showOfflineMessageToast() {
        showToast(AppResources.getString(R.string.general_failed_api_call_offline), true, false);
    }
    
    /**
     * Shows toast with generic failed api call msg.
     */
    public void showFailedApiCallToast() {
        showToast(failedApiCallGenericMsg(), true, false);
    }

    public void showToast(final String msg, final boolean longLength) {
        showToast(msg, false, longLength);
    }

    /**
     * The activity is captured now, before posting, so the toast uses the activity current at call
     * time.
     */
    public void showToast(final String msg, final boolean centered, final boolean longLength) {
        Activity activity = AppActivity.get();
        if (activity == null) return;
        postRunnable(0, () -> {
            Toast toast = Toast.makeText(activity, msg, longLength ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            if (centered) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        });
    }

    public void showToastOnTop(final String msg, final boolean longLength, final int xOffset, final int yOffset) {
        postRunnable(0, () -> {
            // AppActivity.get() is read when the runnable runs, not at call time.
            Toast toast = Toast.makeText(AppActivity.get(), msg, longLength ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, xOffset, yOffset);
            toast.show();
        });
    }

    public void showConfirmDialog(final String title, final String msg, final String confirmButtonText,
            final String cancelButtonText, final Runnable callbackOk, final Runnable callbackCancel) {
        showConfirmDialog(R.style.Soldador_Dialog_Alert_Light, title, msg, confirmButtonText, cancelButtonText,
                callbackOk, callbackCancel);
    }

    public void showConfirmDialog(final int style, final String title, final String msg, final String confirmButtonText,
            final String cancelButtonText, final Runnable callbackOk, final Runnable callbackCancel) {
        Activity activity = AppActivity.get();
        if (activity == null) return;

        AlertDialog.Builder builder;
        if (style > 0) {
            builder = new AlertDialog.Builder(activity, style);
        } else {
            builder = new AlertDialog.Builder(activity);
        }
        
        // Uses the theme attribute icon on newer API levels and the fixed drawable below them.
        if (Compat.isApiLevelAtLeast11()) {
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
        } else {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }

        builder.setTitle(title)
            .setMessage(msg)
            .setPositiveButton(confirmButtonText, (dialog, which) -> {
                if (callbackOk != null) callbackOk.run();
            })
            .setNegativeButton(cancelButtonText, (dialog, which) -> {
                if (callbackCancel != null) callbackCancel.run();
            });

        AlertDialog dialog = builder.create();
        showAlertDialogWithoutSystemUi(dialog);
    }

    /**
     * Show AlertDialog, hiding system UI on View and releasing flags after show.
     * @param dialog AlertDialog to be shown.
     */
    public void showAlertDialogWithoutSystemUi(final AlertDialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            // Hide nav bar on View of dialog, clearing flag after dialog.show().
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            dialog.show();
            // This must follow show(); clearing the flag earlier brings the system bars back.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public boolean isTabletSizedScreen() {
        return isTabletSizedScreen;
    }

    public void setTabletSizedScreen(boolean isTabletSizedScreen) {
        this.isTabletSizedScreen = isTabletSizedScreen;
    }
    
    /**
     * Posts a runnable to the UI thread, delayed if delay is positive.
     * @param delay Delay in milliseconds.
     * @param runnable Runnable to be executed.
     */
    public void postRunnable(final long delay, final Runnable runnable) {
        // A delay of 0 or less posts immediately.
        if (delay > 0) {
            AppActivity.postUiDelayed(runnable, delay);
        } else {
            AppActivity.postUi(runnable);
        }
    }

    /**
     * Generates a random AES key.
     * @return A String to be used as secure key.
     */
    private static String getSecureRandomString() {
        // Gives 130 random bits written in base 32, so at most 26 characters; leading zero bits
        // make it shorter.
        return new BigInteger(130, new SecureRandom()).toString(32);
    }

    private static String getAesPassword(final Context context) {
        File aesPassFile = StInternalStorage.getInternalFile(context, "aes_dir", AES_PASS_FILE);
        // The key is created once on first use and read back from the file afterwards.
        if (!aesPassFile.exists()) {
            StInternalStorage.writeToFile(aesPassFile, getSecureRandomString());
        }
        return StInternalStorage.readFromFile(aesPassFile);
    }

}
