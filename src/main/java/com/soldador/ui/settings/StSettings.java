/*
 * Static helpers for the settings screens: two ways to open the kids password dialog, and a
 * support entry that uses a persisted flag to remember whether the composer was already shown.
 */
package com.soldador.ui.settings;

import com.soldador.global.stpo.Ton;
import com.soldador.lib.happening.RunObject;
import com.soldador.statik.PersistObject;
import com.soldador.support.app.AppContext;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.log.StLog;
import com.soldador.support.sdcard.StInternalStorage;
import com.soldador.ui.kids.passdialog.KidsPasswordDialog;

import io.intercom.android.sdk.Intercom;

public class StSettings {

    /**
     * Persisted flag, default "false", kept in an internal device file named after this class.
     */
    private static PersistObject hasShownSupportPO = new PersistObject(
            "false",
            StInternalStorage.getInternalFile(
                    AppContext.get(), "device_dir",
                    StSettings.class.getName() + ".has_shown_support"
            )
    );

    //
    // Kids pwd
    //
    public static void showKidsPwdChangeDialog(RunObject onPasswordValidated, boolean skipRequestPrevPassword) {
        // Prepare dialog
        KidsPasswordDialog kidsPasswordDialog = new KidsPasswordDialog(
                AppActivity.get(), onPasswordValidated, null, skipRequestPrevPassword);
        // Show
        kidsPasswordDialog.show();
    }

    /**
     * Unlike the RunObject overload, this passes the callback in the third constructor slot and
     * always skips the previous-password request.
     */
    public static void showKidsPwdChangeDialog(final Runnable onPasswordValidated) {
        // Prepare dialog
        KidsPasswordDialog kidsPasswordDialog = new KidsPasswordDialog(
                AppActivity.get(), null, onPasswordValidated, true);
        // Show
        kidsPasswordDialog.show();
    }

    /**
     * The first call opens the message composer and then stores "true"; later calls open the
     * conversation list. An exception is logged and shows a failed-call alert, and the flag is
     * written only after the composer call returns.
     */
    public static void launchSupportEmailIntent() {
        try {
            if (hasShownSupportPO.getDataBoolean() == true) {
                Intercom.client().displayConversationsList();
            } else {
                Intercom.client().displayMessageComposer();
                hasShownSupportPO.setData("true");
            }
        } catch (Exception e) {
            StLog.logException(e);
            Ton.get().displayFailedApiCallAlert(true);
        }
    }
}
