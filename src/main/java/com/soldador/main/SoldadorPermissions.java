/*
 * Installs the factory that PermissionRequester uses for the READ_CONTACTS permission. Each time
 * it is called with a callback, the factory builds a new requester whose explanatory alert uses
 * the contacts strings and the light alert theme.
 */
package com.soldador.main;

import android.Manifest;

import com.soldador.support.app.resources.AppResources;
import com.soldador.support.compat.PermissionRequester;

public class SoldadorPermissions {

    /**
     * Must run before any contacts permission is requested; SoldadorApplication.onCreate calls it
     * during startup.
     */
    public static void init() {

        PermissionRequester.setInitializer(Manifest.permission.READ_CONTACTS, (callback) -> {

            PermissionRequester req = new PermissionRequester(Manifest.permission.READ_CONTACTS, callback);
            req.enableAlert(AppResources.getString(R.string.permission_contacts_title),
                    AppResources.getString(R.string.permission_contacts_message_forced),
                    AppResources.getString(R.string.permission_contacts_message_info),
                    AppResources.getString(R.string.permission_contacts_ok_btn),
                    AppResources.getString(R.string.permission_contacts_cancel_btn)).
                    setAlertTheme(R.style.Soldador_Dialog_Alert_Light);

            return req;
        });
    }

}
