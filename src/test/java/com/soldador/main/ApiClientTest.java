/*
 * Checks the HTTP layer against the test server with user 1's session stored. ApiPod calls must
 * carry the same common params whether they go in a GET query or a POST JSON body. The Retrofit
 * path (SoldadorApi with StApi) must decide success by the envelope code. IssueDataPod must
 * download an issue page by page with progress events, which the test polls by idling the main
 * looper and sleeping, because those events do not all arrive on the test thread.
 */
package com.soldador.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soldador.api.SoldadorApi;
import com.soldador.api.StApi;
import com.soldador.api.model.base.BaseResponse;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.lib.happening.deed.Deed;
import com.soldador.pod.api.ApiPod;
import com.soldador.pod.issuedata.IssueDataDownload;
import com.soldador.pod.issuedata.IssueDataInfo;
import com.soldador.pod.issuedata.IssueDataPod;
import com.soldador.statik.SoldadorSubscription;
import com.soldador.support.pod.http.HttpData;
import com.squareup.okhttp.HttpUrl;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The server API client: common params, envelope codes, an issue's download. */
@RunWith(AppTestRunner.class)
public class ApiClientTest {

    @Test
    public void callsCarryTheCommonParamsAndTheEnvelopeCodeDecides() throws Exception {
        // The stored session supplies the uid and token that assertCommonParams expects in every
        // request.
        Ton.get().loginUserToInternalStorage("tok-paula-1", "1");

        // ApiPod GET: the common params go in the query, and the server answers for the user they name.
        Deed<HttpData, JSONArray> profiles = ApiPod.get().GETprofiles(false);
        assertTrue(profiles.isSuccessful());
        assertEquals(2, profiles.getPayload().length());
        // The URL is read back from the request actually made, not rebuilt, so it shows what went
        // over the wire.
        HttpUrl url = profiles.getData().getResponse().request().httpUrl();
        Map<String, String> query = new TreeMap<>();
        // Query params go into a sorted map so that one checker serves both the query and the
        // body.
        for (String name : url.queryParameterNames()) query.put(name, url.queryParameter(name));
        assertCommonParams(query);

        // ApiPod POST: the same params go in the JSON body, beside the call's own.
        Deed<HttpData, JSONObject> forgot = ApiPod.get().POSTuserForgotPassword(false, "paula@example.com");
        assertEquals(100, forgot.getPayload().getJSONObject("data").getInt("code"));
        Buffer sent = new Buffer();
        // The request body is written into an okio Buffer to read back exactly the JSON that was
        // sent.
        forgot.getData().getResponse().request().body().writeTo(sent);
        JSONObject body = new JSONObject(sent.readUtf8());
        assertEquals("paula@example.com", body.getString("email"));
        Map<String, String> fields = new TreeMap<>();
        for (java.util.Iterator<String> it = body.keys(); it.hasNext(); ) {
            String key = it.next();
            // getString turns non-string values into text, so every field compares as a string in
            // assertCommonParams.
            fields.put(key, body.getString(key));
        }
        assertCommonParams(fields);

        // Retrofit: code 100 is a success and its user block updates the subscription; any other
        // code is a failure whose message the caller shows, and the session stays.
        BaseResponse user = SoldadorApi.getUser(1);
        assertTrue(StApi.callSuccessful(user));
        // The successful user call also rewrites the subscription state from the user block in its
        // answer.
        assertEquals("subscribed without trial", SoldadorSubscription.getSubscriptionType());
        BaseResponse wrong = SoldadorApi.login("paula@example.com", "wrong-pass");
        assertFalse(StApi.callSuccessful(wrong));
        assertEquals("Wrong e-mail or password.", StApi.responseGetMessage(wrong));
        // A failed login leaves the session that was already stored in place.
        assertTrue(Ton.get().isLoggedIn());
    }

    @Test
    public void anIssueDownloadsPageByPageWithRisingProgressAndStoresItsFiles() {
        Ton.get().loginUserToInternalStorage("tok-paula-1", "1");
        // Deleting any earlier download of issue 101 makes the run start from nothing, so page
        // events really occur.
        IssueDataDownload.deleteDownload(101);
        Map<Integer, Float> doneAt = new ConcurrentHashMap<>();
        HappeningListener listener = IssueDataPod.get().podAddListener(deed -> {
            // Only events for task 101 that carry data count. For each page above 0, the percent
            // done when that page's event came is kept, in a concurrent map because events may
            // come from another thread.
            if (deed.getTaskId() != 101 || !deed.hasData()) return;
            IssueDataInfo info = deed.getData();
            if (info.page > 0) doneAt.put(info.page, info.download.getPercentDone());
        });
        try {
            IssueDataPod.get().download(101);
            long end = System.currentTimeMillis() + 20_000;
            // Polling lasts at most 20 seconds. Each round moves the main looper's clock on by 50
            // ms and sleeps 50 ms of real time, until four pages have been seen.
            while (doneAt.size() < 4 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        } finally {
            // Removing the listener in finally stops it from recording anything after the test,
            // even when the loop fails.
            IssueDataPod.get().podRemoveListener(listener);
        }

        assertEquals(4, doneAt.size());
        // least starts at 1, so the minimum is taken over the recorded values. A value strictly
        // between 0 and 1 shows that some page finished before the whole issue did.
        float least = 1f;
        for (float percent : doneAt.values()) least = Math.min(least, percent);
        assertTrue(least > 0f && least < 1f);
        IssueDataDownload download = IssueDataDownload.getDownload(101);
        assertTrue(download.isDownloadComplete());
        assertEquals(1f, download.getPercentDone(), 0f);
        assertFalse(download.isActive());
        for (int page = 1; page <= 4; page++) {
            assertTrue(download.getImageFilePath(page).getFile().length() > 0);
            assertTrue(download.getThumbFilePath(page).getFile().length() > 0);
        }
    }

    private static void assertCommonParams(Map<String, String> params) {
        assertEquals("1", params.get("paperton_uid"));
        assertEquals("tok-paula-1", params.get("paperton_token"));
        assertEquals("wifi", params.get("paperton_connection_type"));
        assertEquals("2", params.get("paperton_device"));
        assertEquals("4.10.1", params.get("paperton_app_version"));
        assertEquals(Ton.get().getDeviceUUID(), params.get("device_uid"));
        // device_name only has to be present, since its value depends on the host running the
        // tests.
        assertTrue(params.containsKey("device_name"));
    }
}
