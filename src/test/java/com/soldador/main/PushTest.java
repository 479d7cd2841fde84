/*
 * Follows a push from arrival to use against a running dashboard. The messaging service stores a
 * new token, drops a message meant for another receiver and one without enough content, and shows
 * a notification for a full message. The notification's tap is then traced through its intent,
 * which resolves to an activity alias, and handed to the same dashboard as a new intent. The
 * dashboard then marks the notification read on the server and opens the issue the link names.
 */
package com.soldador.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.soldador.gcm.PushService;
import com.soldador.gcm.StPushManager;
import com.soldador.reader.activity.ZreaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push token, a push shown as a notification, opening it; Intercom's pushes go to Intercom. */
@RunWith(AppTestRunner.class)
public class PushTest {

    @Test
    public void aPushIsShownAndOpeningItMarksItReadAndFollowsItsLink() throws Exception {
        // The read flag is set false here so the test can later poll this same object until the
        // flag flips to true.
        JsonObject stored = AppTestRunner.server().store().row("notifications", 1);
        stored.addProperty("read", false);
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class)
                .putExtra(DashboardActivity.EXTRA_SOLDADOR_UID, "1").putExtra(DashboardActivity.EXTRA_SOLDADOR_TOKEN, "tok-paula-1");
        // The controller is kept so the tapped notification's intent can be delivered to this same
        // dashboard through newIntent.
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class, launch).setup();
        DashboardActivity a = dashboard.get();
        Host.frames(a, 30);

        PushService service = Robolectric.setupService(PushService.class);
        // The new token becomes the id that StPushManager reports.
        service.onNewToken("fcm-token-46");
        assertEquals("fcm-token-46", StPushManager.getAPID());

        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE));
        // A message addressed to the support SDK's receiver is passed to that SDK, which shows up
        // as its log line, and no notification is posted.
        service.onMessageReceived(new RemoteMessage.Builder("intercom@fcm").addData("intercom_push_type", "notification")
                .addData("receiver", "intercom_sdk").addData("message", "Hi from support").build());
        assertEquals(0, notifications.size());
        assertTrue(ShadowLog.getLogsForTag("Intercom").stream().anyMatch(l -> l.msg.startsWith("handlePush")));
        // A message with neither a title nor a url posts nothing either.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("message", "No link").build());
        assertEquals(0, notifications.size());

        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("title", "New issue")
                .addData("message", "Daily Planet No. 3 is out.").addData("url", "soldador://issues/103")
                .addData("extra", "{\"notification_id\":1}").build());
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("New issue", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Daily Planet No. 3 is out.", shown.extras.getString(Notification.EXTRA_TEXT));

        // The user taps it: its intent goes, through the link alias, to the running dashboard (singleTask).
        shown.contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // targetActivity is set only for an activity alias, so this check shows the intent
        // resolved to an alias that points at the dashboard.
        assertEquals(DashboardActivity.class.getName(),
                a.getPackageManager().resolveActivity(open, 0).activityInfo.targetActivity);
        dashboard.newIntent(open);
        Host.frames(a, 20);

        // The read mark can land after the frames, so the row is polled every 50 ms for up to 50
        // tries, about 2.5 seconds.
        for (int i = 0; i < 50 && !stored.toString().contains("\"read\":true"); i++) Thread.sleep(50);
        assertTrue(stored.toString().contains("\"read\":true"));
        Intent reader = shadowOf(a).getNextStartedActivity();
        assertEquals(ZreaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("103", reader.getStringExtra("magId"));
    }
}
