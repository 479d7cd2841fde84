package com.soldador.global;

import android.text.TextUtils;

import com.soldador.global.stpo.Ton;
import com.soldador.reader.dataio.sdcard.SoldadorHashData;
import com.soldador.support.app.AppContext;
import com.soldador.support.sdcard.SdStorageScramble;

/**
 * Clears the old app files folder when the stored app version is older than CURR_APP_VERSION.
 */
public class StartupCheck {
    
    /**
     * Check and execute cleanup if SDCard file format has changed.
     * @param token Token to be used for relogging after cleanup. OPTIONAL. Determined by 'loggedIn'.
     * @param uid Uid to be used for relogging after cleanup. OPTIONAL. Determined by 'loggedIn'.
     * @param userEmail E-mail stored again after relogging. OPTIONAL.
     * @return 'True' if cleanup was needed, 'false' if not.  
     */
    public static boolean deleteOldAppDir(boolean loggedIn, String token, String uid, String userEmail) {
        int lastAppVersion = loadLastAppVersion();
        // A missing or non-Integer stored version reads as -1, so a fresh install always takes the
        // cleanup branch.
        if (lastAppVersion < CURR_APP_VERSION) {
            
            // old App files folder
            deleteAppPackageFolder(AppContext.getPackageName());
            
            // re-login if necessary 
            if (loggedIn && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(uid)) {
                // Restores the session only when logged in and both token and uid are non-empty.
                // Otherwise the user stays logged out after cleanup.
                Ton.get().loginUserToInternalStorage(token, uid);
                if (!TextUtils.isEmpty(userEmail)) {
                    SoldadorHashData.putEntrys("user_email", userEmail);
                }
            }
            
            // The version is saved on both branches, so cleanup runs at most once per version
            // bump.
            saveCurrAppVersion();
            return true;
        } else {
            saveCurrAppVersion();
            return false;
        }
    }
    
    public static boolean deleteAppPackageFolder(String appPackageName) {
        return SdStorageScramble.deleteFileOrDir(SdStorageScramble.getOldFilesPath(appPackageName));
    }
    
    /* App version things */
    private static final int CURR_APP_VERSION = 4;
    
    private static int loadLastAppVersion() {
        Object lastVersion = SoldadorHashData.loadObject("user_app_version");
        if (lastVersion != null && lastVersion instanceof Integer) {
            return (Integer) lastVersion;
        } else {
            return -1;
        }
    }

    public static void saveCurrAppVersion() {
        SoldadorHashData.saveObject(CURR_APP_VERSION, "user_app_version");
    }
    
}
