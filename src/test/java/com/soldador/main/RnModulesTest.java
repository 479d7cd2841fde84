/*
 * Starts the real MainActivity under Robolectric, collects the native modules its React instance
 * manager built, and calls them directly with bridge maps and Promise objects, as a JavaScript
 * caller would. Each Promise records whether it resolved or rejected and with what value, and the
 * tests assert on that. start() fills mHost and mManager, and events() and newIntent depend on
 * both, so start() must run first in every test. Events the modules send to the device event
 * emitter are read back by name from the current React context. Login, profile id, system property
 * and server flags are global state, so the tests reset some of them when they finish.
 */
package com.soldador.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.Toast;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.EmittedEvent;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.soldador.biz.SoldadorBiz;
import com.soldador.gcm.StPushManager;
import com.soldador.global.stpo.Ton;
import com.soldador.pod.api.StorytelEncrypt;
import com.soldador.rn.RnAuth;
import com.soldador.rn.RnBaseUrl;
import com.soldador.rn.RnDownload;
import com.soldador.rn.RnHuawei;
import com.soldador.rn.RnProfile;
import com.soldador.rn.RnPush;
import com.soldador.rn.RnToast;
import com.soldador.rn.RnUniqueID;
import com.soldador.statik.SoldadorAdmin;
import com.soldador.support.http.SoldadorHttp;
import com.soldador.support.pod.file.FilePodAES;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The React Native host and the app's modules, called as JavaScript calls them. */
@RunWith(AppTestRunner.class)
public class RnModulesTest {

    /**
     * Set by start(). The controller of the launched MainActivity, used later to deliver new
     * intents and to read the activity's private fields.
     */
    private ActivityController<MainActivity> mHost;
    private ReactInstanceManager mManager;

    /** Starts MainActivity and gives its modules by name, as the app's instance manager built them. */
    private Map<String, NativeModule> start() {
        mHost = Robolectric.buildActivity(MainActivity.class).setup();
        // The manager is a private field of the activity and is read by reflection, so the tests
        // work on the same module instances the app registered.
        mManager = ReflectionHelpers.getField(mHost.get(), "mReactInstanceManager");
        Map<String, NativeModule> modules = new HashMap<>();
        // Keyed by getName(): if two modules share a name only the last one is kept, and the set
        // comparison in the registration test would then fail on the missing name.
        for (NativeModule m : mManager.getNativeModules()) modules.put(m.getName(), m);
        return modules;
    }

    /**
     * Returns the emitted events with one name, in the order they were sent. The emitter's list
     * grows for the whole test, so counts and indexes include earlier events; that is why the
     * reset event later on is at index 4.
     */
    private List<EmittedEvent> events(String name) {
        List<EmittedEvent> found = new ArrayList<>();
        for (EmittedEvent e : mManager.getCurrentReactContext().getJSModule(RCTDeviceEventEmitter.class).getEmittedEvents()) {
            if (e.getName().equals(name)) found.add(e);
        }
        return found;
    }

    /**
     * Builds a one-entry bridge map. An Integer goes in with putInt; any other value is cast to
     * String, so passing some other type throws ClassCastException.
     */
    private static WritableMap map(String key, Object value) {
        WritableMap m = Arguments.createMap();
        if (value instanceof Integer) m.putInt(key, (Integer) value);
        else m.putString(key, (String) value);
        return m;
    }

    @Test
    public void mainActivityRegistersTheModulesAndHandsLinksToJs() {
        Map<String, NativeModule> modules = start();
        // Set equality, so the test fails on any extra module as well as on a missing one.
        assertEquals(new HashSet<>(Arrays.asList("RnToast", "RnAuth", "RnDownload", "RnDeepLinking",
                "RnTextmode", "RnHuawei", "RnUniqueID", "RnProfile", "RnPush", "RnBaseUrl")), modules.keySet());
        // Checks the JavaScript app name the root view runs, read from the activity's private root
        // view.
        assertEquals("soldador", ReflectionHelpers.<ReactRootView>getField(mHost.get(), "mReactRootView")
                .getJSModuleName());

        // Delivering a VIEW intent to the running activity must emit exactly one "DeepFake" event
        // whose "url" is the URI string unchanged.
        mHost.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("soldador://issues/101")));
        List<EmittedEvent> deep = events("DeepFake");
        assertEquals(1, deep.size());
        assertEquals("soldador://issues/101", ((ReadableMap) deep.get(0).getData()).getString("url"));
    }

    @Test
    public void authStoresAndClearsTheLoginAndEncryptsPasswords() throws Exception {
        RnAuth auth = (RnAuth) start().get("RnAuth");

        Promise p = new Promise();
        // A userId of 0 counts as no login: the call resolves with null, nobody is logged in, and
        // getUserAuth then also gives null.
        auth.setUserAuth(map("userId", 0), p);
        assertTrue(p.isResolved());
        assertNull(p.getValue());
        assertFalse(Ton.get().isLoggedIn());
        // Each call gets a new Promise, assigned inline, so a value from an earlier call can't
        // satisfy the next assertion.
        auth.getUserAuth(p = new Promise());
        assertTrue(p.isResolved());
        assertNull(p.getValue());

        WritableMap paula = map("userId", 1);
        paula.putString("authToken", "tok-paula-1");
        // A positive userId with a token logs in. The call resolves with a map that carries the
        // userId back, and getUserAuth returns the stored token.
        auth.setUserAuth(paula, p = new Promise());
        assertEquals(1, ((ReadableMap) p.getValue()).getInt("userId"));
        assertTrue(Ton.get().isLoggedIn());
        auth.getUserAuth(p = new Promise());
        assertEquals(1, ((ReadableMap) p.getValue()).getInt("userId"));
        assertEquals("tok-paula-1", ((ReadableMap) p.getValue()).getString("authToken"));
        // A login without a userId logs out too.
        auth.setUserAuth(Arguments.createMap(), p = new Promise());
        assertTrue(p.isResolved());
        assertNull(p.getValue());
        assertFalse(Ton.get().isLoggedIn());

        // Without a "password" key the call rejects with this exact message.
        auth.encryptStorytelPassword(Arguments.createMap(), p = new Promise());
        assertTrue(p.isRejected());
        assertEquals("No password provided", p.getMessage());
        // With the key property cleared, encryption rejects even when a password is given.
        System.clearProperty(StorytelEncrypt.KEY_PROPERTY);
        auth.encryptStorytelPassword(map("password", "paying-pass"), p = new Promise());
        assertTrue(p.isRejected());
        System.setProperty(StorytelEncrypt.KEY_PROPERTY, "test-partner-key");
        try {
            // Round trip: the Base64 (NO_WRAP) result is decrypted with an AES key made from the
            // same property string and must give back the input. The finally block clears the
            // property so later tests start without it.
            auth.encryptStorytelPassword(map("password", "paying-pass"), p = new Promise());
            byte[] plain = FilePodAES.decrypt(FilePodAES.createSecretKeySpec("test-partner-key"),
                    Base64.decode((String) p.getValue(), Base64.NO_WRAP));
            assertEquals("paying-pass", new String(plain, StandardCharsets.UTF_8));
        } finally {
            System.clearProperty(StorytelEncrypt.KEY_PROPERTY);
        }
    }

    @Test
    public void downloadsStartReportProgressAndAreDeleted() throws Exception {
        Map<String, NativeModule> modules = start();
        WritableMap paula = map("userId", 1);
        paula.putString("authToken", "tok-paula-1");
        ((RnAuth) modules.get("RnAuth")).setUserAuth(paula, new Promise());
        RnDownload rn = (RnDownload) modules.get("RnDownload");

        Promise p = new Promise();
        // startDownload resolves at once while the download goes on in the background, so the loop
        // below polls for it.
        rn.startDownload(map("issueId", 101), p);
        assertTrue(p.isResolved());
        ReadableMap done = null;
        // Polls up to 100 times, 100 ms apart (about 10 s), and stops at the first state whose
        // progress is exactly 1.0. If progress never reaches 1.0, done stays null and the next
        // assertion fails.
        for (int i = 0; i < 100 && done == null; i++) {
            Thread.sleep(100);
            rn.getDownload(map("issueId", 101), p = new Promise());
            ReadableMap d = (ReadableMap) p.getValue();
            if (d != null && d.getDouble("progress") == 1.0) done = d;
        }
        assertNotNull("issue 101 downloaded", done);
        assertFalse(done.getBoolean("downloading"));
        List<EmittedEvent> progress = events("DownloadProgress");
        // A complete download of this issue emits exactly four progress events, and the largest
        // progress among them must be exactly 1.0.
        assertEquals(4, progress.size());
        double most = 0;
        for (EmittedEvent e : progress) most = Math.max(most, ((ReadableMap) e.getData()).getDouble("progress"));
        assertEquals(1.0, most, 0.0);

        // The boolean argument filters the list: false gives the one downloaded issue, with its id
        // under "id", and true gives an empty array.
        rn.getDownloadList(false, p = new Promise());
        ReadableArray list = (ReadableArray) p.getValue();
        assertEquals(1, list.size());
        assertEquals(101, list.getMap(0).getInt("id"));
        rn.getDownloadList(true, p = new Promise());
        assertEquals(0, ((ReadableArray) p.getValue()).size());

        // Pausing an issue that has finished downloading still resolves, with its state and
        // downloading false.
        rn.pauseDownload(map("issueId", 101), p = new Promise());
        assertFalse(((ReadableMap) p.getValue()).getBoolean("downloading"));
        // A map without issueId is rejected.
        rn.getDownload(Arguments.createMap(), p = new Promise());
        assertTrue(p.isRejected());

        // Deleting resolves with the issue id under "issueId", and afterwards getDownload resolves
        // with null.
        rn.deleteDownload(map("issueId", 101), p = new Promise());
        assertEquals(101, ((ReadableMap) p.getValue()).getInt("issueId"));
        rn.getDownload(map("issueId", 101), p = new Promise());
        assertNull(p.getValue());
        // Deleting what is not there tells JavaScript its progress is 0.
        rn.deleteDownload(map("issueId", 101), p = new Promise());
        assertTrue(p.isResolved());
        assertNull(p.getValue());
        // Index 4 is the fifth DownloadProgress event: the four from the download, then the
        // progress-0 reset sent for the second delete.
        ReadableMap reset = (ReadableMap) events("DownloadProgress").get(4).getData();
        assertEquals(0.0, reset.getDouble("progress"), 0.0);

        JavaOnlyArray ids = new JavaOnlyArray();
        ids.pushInt(101);
        // Deleting by a list of ids resolves true even when those issues are already gone;
        // deleteAllDownloads does the same.
        rn.deleteDownloads(ids, p = new Promise());
        assertEquals(true, p.getValue());
        rn.deleteAllDownloads(p = new Promise());
        assertEquals(true, p.getValue());
    }

    @Test
    public void toastDeviceIdProfilePushHuaweiAndServerModules() {
        Map<String, NativeModule> modules = start();

        RnToast toast = (RnToast) modules.get("RnToast");
        // The duration is taken from the module's own constants under "LONG" and must reach the
        // toast as Toast.LENGTH_LONG.
        toast.show("Saved", (Integer) toast.getConstants().get("LONG"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        Promise p = new Promise();
        ((RnUniqueID) modules.get("RnUniqueID")).getDeviceUuid(p);
        assertTrue(p.isResolved());
        assertNotNull(p.getValue());

        RnProfile profile = (RnProfile) modules.get("RnProfile");
        // setProfileId stores the id in the shared profile handler and resolves true. A map
        // without "id" is rejected and the earlier id stays.
        profile.setProfileId(map("id", 2), p = new Promise());
        assertEquals(true, p.getValue());
        assertEquals(2, SoldadorBiz.getProfileHandler().getProfileId());
        profile.setProfileId(Arguments.createMap(), p = new Promise());
        assertTrue(p.isRejected());
        assertEquals(2, SoldadorBiz.getProfileHandler().getProfileId());
        SoldadorBiz.getProfileHandler().setProfileId(-1); // no profile chosen, for the next tests

        RnPush push = (RnPush) modules.get("RnPush");
        // An empty stored registration id makes getPushToken resolve with null, not with an empty
        // string.
        StPushManager.storeRegistrationId(mHost.get(), "");
        push.getPushToken(p = new Promise());
        assertTrue(p.isResolved());
        assertNull(p.getValue());
        StPushManager.storeRegistrationId(mHost.get(), "fcm-token-7");
        push.getPushToken(p = new Promise());
        assertEquals("fcm-token-7", p.getValue());

        // No Huawei Mobile Services on this device: no Huawei campaign.
        ((RnHuawei) modules.get("RnHuawei")).getShouldShowHuaweiCampaign(p = new Promise());
        assertEquals(false, p.getValue());

        RnBaseUrl baseUrl = (RnBaseUrl) modules.get("RnBaseUrl");
        // The server flags are static state. Staging turns on both the admin flag and the staging
        // server, and production turns both off, so this test ends back on production.
        baseUrl.setStagingBaseUrl(p = new Promise());
        assertEquals(true, p.getValue());
        assertTrue(SoldadorAdmin.isAdmin());
        assertTrue(SoldadorHttp.getStagingServer());
        baseUrl.setProductionBaseUrl(p = new Promise());
        assertEquals(true, p.getValue());
        assertFalse(SoldadorAdmin.isAdmin());
        assertFalse(SoldadorHttp.getStagingServer());
    }
}
