/*
 * Tracks an admin flag and a persisted staging-server choice, and pushes that choice into
 * SoldadorHttp and the REST client. Its public methods lock on one shared object, and the stored
 * staging flag is rewritten after each change so it matches SoldadorHttp.
 */
package com.soldador.statik;

import android.content.Context;
import android.content.ContextWrapper;

import com.soldador.api.retrofit.RestClient;
import com.soldador.support.app.AppContext;
import com.soldador.support.http.SoldadorHttp;

import java.io.File;

public class SoldadorAdmin {

    private static final Object lockObject = new Object();

    private static final String ADMIN_STAGING_SERVER = "ztoryadmin_staging_server";

    private static boolean admin = false;

    /**
     * Built when the class loads, so AppContext must be ready before SoldadorAdmin is first used.
     */
    private static PersistObject stagingServerPO = new PersistObject("false", getInternalFile(AppContext.get(), "login_dir", ADMIN_STAGING_SERVER));

    /** Should be called before any settings calls */
    public static void initPreSettingsCall() {
        synchronized (lockObject) {
            // The default "false" means getData never yields null here, so the Boolean always
            // unboxes; any stored text other than true reads as false.
            setStagingServer(stagingServerPO.getDataBoolean());
        }
    }

    public static boolean isAdmin() {
        synchronized (lockObject) {
            return admin;
        }
    }

    public static void setAdmin(boolean admin) {
        synchronized (lockObject) {
            SoldadorAdmin.admin = admin;
            if (!admin) {
                stagingServerPO.setData(null);
            }
            // Clearing admin deletes the stored choice, so getDataBoolean falls back to the
            // default "false"; staging is then switched off and "false" is written back.
            setStagingServer(stagingServerPO.getDataBoolean());
        }
    }

    public static void setStagingServer(boolean staging) {
        synchronized (lockObject) {
            boolean permanent = SoldadorHttp.getStagingServer();
            SoldadorHttp.setStagingServer(staging);
            // The endpoint is rebuilt only when the flag actually changes.
            if (permanent != staging)
                RestClient.getInstance().updateEndpoint();
            // Saves the flag that SoldadorHttp actually holds afterwards.
            stagingServerPO.setData(SoldadorHttp.getStagingServer() + "");
        }
    }

    private static File getInternalFile(Context context, String dir, String fileName) {
        ContextWrapper contextWrapper = new ContextWrapper(context);
        File directory = contextWrapper.getDir(dir, Context.MODE_PRIVATE);
        return new File(directory, fileName);
    }

}
