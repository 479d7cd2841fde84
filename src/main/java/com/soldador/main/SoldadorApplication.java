/*
 * Boots the whole app when Android creates the process: it hosts React Native, turns off logging,
 * runs the Realm migration, starts the third-party SDKs, binds the data stores and installs the
 * business handlers. onCreate does all of this in one fixed order. It sets the static ready flag
 * only as its last step, so the flag reads false until every step has returned. onTerminate clears
 * the flag and the shared AppContext again.
 */
package com.soldador.main;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.soldador.api.StApi;
import com.soldador.api.retrofit.RestClient;
import com.soldador.apprating.StAppRating;
import com.soldador.biz.SoldadorBiz;
import com.soldador.bizniz.crossword.SoldadorCrosswordHandler;
import com.soldador.bizniz.lockedissue.SoldadorLockedIssueHandler;
import com.soldador.bizniz.profile.SoldadorProfileHandler;
import com.soldador.datastore.SoldadorDataBase;
import com.soldador.datastore.clips.ClipBoardDataStore;
import com.soldador.datastore.clips.ClipDataStore;
import com.soldador.datastore.magazines.CategoryDataStore;
import com.soldador.datastore.magazines.MagazineDataStore;
import com.soldador.datastore.notifications.NotificationDataStore;
import com.soldador.datastore.readinfo.ReadInfoDataStore;
import com.soldador.datastore.referral.ReferralDataStore;
import com.soldador.datastore.users.UserDataStore;
import com.soldador.gcm.StPushManager;
import com.soldador.global.stpo.StPo;
import com.soldador.lib.happening.HappeningLog;
import com.soldador.realm.SoldadorRealm;
import com.soldador.segment.io.StSegment;
import com.soldador.statik.SoldadorAdmin;
import com.soldador.support.app.AppContext;
import com.soldador.support.fresco.StFresco;
import com.soldador.support.log.StLog;
import com.soldador.support.sdcard.SdStorageScramble;

import io.intercom.android.sdk.Intercom;

import java.util.List;

public class SoldadorApplication extends Application implements ReactApplication {

    /**
     * Static so code without an Application reference can ask whether startup has finished; only
     * onCreate sets it and only onTerminate clears it.
     */
    private static boolean sInitialized;

    public static boolean isInitialized() {
        return sInitialized;
    }


    /**
     * React Native host: packages come from the generated PackageList, the JS entry module is
     * "index", and developer support is disabled.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {

        @Override
        protected List<ReactPackage> getPackages() {
            return new PackageList(this).getPackages();
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }

        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // SoLoader has to be initialised before React Native loads any native library; false means
        // the app is not using native exopackage.
        SoLoader.init(this, /* native exopackage */ false);

        // Registered before any other initializer runs; onTerminate sets it back to null.
        AppContext.set(this);

        // Both log switches are turned off before any of the later initializers can log.
        HappeningLog.LOG_ENABLED = false;
        StLog.LOG_ENABLED = false;
        SdStorageScramble.PKG_NAME = "com.soldador.main";

        // Runs before the data stores are bound further down.
        SoldadorRealm.execSafeMigration();

        FacebookSdk.sdkInitialize(this);

        SoldadorPermissions.init();
        SoldadorDataBase.init();
        RestClient.init();
        SoldadorAdmin.initPreSettingsCall();

        // Runs after the database, RestClient and admin setup above.
        StPo.loginUserFromInternalStorage();

        // An Intercom failure is only logged, so startup goes on without it.
        try {
            Intercom.initialize(this, "YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID");
        } catch (Exception e) {
            StLog.logException(e);
        }
        StSegment.init(this);
        StPushManager.init(this);

        StApi.setApiListener(new SoldadorApiListenerImpl());

        StFresco.init(this);

        // Each store is created and bound once; the instances are not kept here.
        new ClipDataStore().bindDataStore();
        new ClipBoardDataStore().bindDataStore();
        new UserDataStore().bindDataStore();
        new CategoryDataStore().bindDataStore();
        new MagazineDataStore().bindDataStore();
        new NotificationDataStore().bindDataStore();
        new ReferralDataStore().bindDataStore();
        new ReadInfoDataStore().bindDataStore();

        StAppRating.soldadorSetup();

        SoldadorBiz.setProfileHandler(new SoldadorProfileHandler());
        SoldadorBiz.setCrosswordHandler(new SoldadorCrosswordHandler());
        SoldadorBiz.setLockedIssueHandler(new SoldadorLockedIssueHandler());

        // Set last so isInitialized() is true only after every step above has completed.
        sInitialized = true;
    }

    @Override
    public void onTerminate() {
        // Cleared before super.onTerminate(); AppContext is nulled only after it returns.
        sInitialized = false;

        super.onTerminate();
        AppContext.set(null);
    }

}
