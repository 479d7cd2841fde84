/*
 * Drives the account flows end to end in Robolectric. Each test launches DashboardActivity through
 * Host with a uid and token, or with none, which leaves the sign-in dialog on top. It then acts on
 * the sleek UI by tapping buttons it finds or by writing into private EditTexts reached by
 * reflection. Afterwards it checks both the app state (Ton session, SoldadorSubscription,
 * SoldadorUser, SoldadorChannel) and the rows in the store of AppTestRunner.server(). Host.frames
 * runs after most taps so that posted work and server answers land before the asserts. A test that
 * changes a store row puts it back in a finally block, because the server is started once and
 * serves every later test.
 */
package com.soldador.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.soldador.global.stpo.StPo;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.base.androidui.SleekNativeEditText;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.statik.SoldadorChannel;
import com.soldador.statik.SoldadorSubscription;
import com.soldador.statik.SoldadorUser;
import com.soldador.ui.guest.SoldadorGuestBanner;
import com.soldador.ui.menu.SideMenuElement;
import com.soldador.ui.user.ColorButton;
import com.soldador.ui.user.TextButton;
import com.soldador.ui.user.UserAuthCanvas;
import com.soldador.ui.user.UserAuthenticateDialog;
import com.soldador.ui.user.UserForgotPasswordCanvas;
import com.soldador.ui.user.UserForgotPasswordDialog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Forced logout, subscription sync, sign up, forgot password, sign out, terms links. */
@RunWith(AppTestRunner.class)
public class AccountTest {

    @Test
    public void eachAnswerSyncsTheSubscriptionAndARevokedSessionIsLoggedOutWithTheServersAlert() {
        // Two launches in one test show that each server answer replaces the subscription and
        // channel state rather than adding to it: uid 2 gets free time and no channel, then uid 5
        // gets an open-ended subscription and a channel.
        Host.launch("2", "tok-fred-2");
        assertEquals("free with time left", SoldadorSubscription.getSubscriptionType());
        assertEquals(600, SoldadorSubscription.getFreeTimeLeft());
        assertNull(SoldadorChannel.getChannel());
        Host.launch("5", "tok-carl-5");
        assertEquals("subscribed without trial", SoldadorSubscription.getSubscriptionType());
        assertEquals(-1, SoldadorSubscription.getFreeTimeLeft());
        assertEquals("library-demo", SoldadorChannel.getChannel());

        // The server no longer knows this token: it answers code 140 and the app logs out.
        DashboardActivity a = Host.launch("5", "tok-revoked-5");
        // alert() matches only a dialog that is still showing, so an alert already dismissed would
        // give null here.
        AlertDialog alert = alert("Your session is no longer valid. Please sign in again.");
        assertNotNull(alert);
        // Both the in-memory session and the stored one are cleared, so a restart would not sign
        // back in.
        assertFalse(Ton.get().isLoggedIn());
        assertFalse(StPo.loginUserFromInternalStorage());
        // Clicking the alert's neutral button is what finishes the activity, and the frames let
        // that click's handler run before isFinishing is checked.
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.frames(a, 5);
        assertTrue(a.isFinishing());
    }

    @Test
    public void aGuestCreatesAnAccountFromTheGuestBanner() {
        // The test reads the store's row object itself, so the app's changes made through the
        // server show up in guest directly. Seed is a deep copy taken before anything runs.
        JsonObject guest = AppTestRunner.server().store().row("users", 6);
        JsonObject seed = guest.deepCopy();
        try {
            DashboardActivity a = Host.launch("6", "tok-guest-6");
            SoldadorGuestBanner banner = Host.find(a.getMainCanvas(), SoldadorGuestBanner.class);
            // The banner's private flag, not only its presence in the canvas, shows that a guest
            // sees it.
            assertTrue(ReflectionHelpers.<Boolean>getField(banner, "mBannerShowing"));
            // buttonLabelled compares ignoring case, so it still matches a button that draws its
            // label in another case.
            Host.tap(a, buttonLabelled(a.getMainCanvas(), a.getString(R.string.account_create)));
            // The sign-up form opens in a new dialog, so its canvas is looked up in that dialog's
            // decor view.
            UserAuthCanvas canvas = StartTest.find(Host.topDialog().getWindow().getDecorView(), UserAuthCanvas.class);
            assertNotNull(canvas);

            // An address already in use is refused with an alert, and the guest row keeps its
            // guest key.
            fill(a, canvas, "paula@example.com", "new-pass");
            assertNotNull(alert(a.getString(R.string.login_account_already_exists)));
            assertTrue(guest.has("guest"));

            // A free address turns the guest row into a full account: the guest key goes and the
            // email is set. Uid and token stay the same, so the session carries on without a new
            // sign-in.
            fill(a, canvas, "new.reader@example.com", "new-pass");
            assertFalse(guest.has("guest"));
            assertEquals("new.reader@example.com", guest.get("email").getAsString());
            assertEquals("6", Ton.get().getTokenUid().getUid());
            assertEquals("tok-guest-6", Ton.get().getTokenUid().getToken());
            assertEquals("new.reader@example.com", SoldadorUser.getUserEmail());
        } finally {
            // Looping over a deep copy avoids changing the key set while iterating it. The row is
            // emptied and refilled in place, so the store keeps the same object for later tests.
            for (String key : guest.deepCopy().keySet()) guest.remove(key);
            for (String key : seed.keySet()) guest.add(key, seed.get(key));
        }
    }

    @Test
    public void forgotPasswordSendsTheMailOrSaysTheAddressIsUnknown() {
        // With no uid and token the app starts signed out and shows the authentication dialog.
        DashboardActivity a = Host.launch(null, null);
        UserAuthCanvas auth = StartTest.find(Host.topDialog().getWindow().getDecorView(), UserAuthCanvas.class);
        // The address typed on the sign-in form must carry over into the forgot-password form, as
        // checked below.
        ReflectionHelpers.<SleekNativeEditText>getField(auth, "mEmailInput").getEditText().setText("nobody@example.com");
        // Tapping the auth canvas's TextButton opens the forgot-password dialog, which is cast on
        // the next line.
        Host.tap(a, Host.find(auth, TextButton.class));
        UserForgotPasswordDialog dialog = (UserForgotPasswordDialog) Host.topDialog();
        UserForgotPasswordCanvas canvas = StartTest.find(dialog.getWindow().getDecorView(), UserForgotPasswordCanvas.class);
        SleekNativeEditText email = ReflectionHelpers.getField(canvas, "mEmailInput");
        assertEquals("nobody@example.com", email.getEditText().getText().toString());

        Host.tap(a, Host.find(canvas, ColorButton.class));
        Host.frames(a, 20);
        // An unknown address shows the invalid-email alert and leaves the dialog open for another
        // try.
        assertNotNull(alert(a.getString(R.string.login_invalid_email)));
        assertTrue(dialog.isShowing());

        // The count is taken before the good request, so the check below depends only on the one
        // new row, whatever earlier tests left in the table.
        int resets = AppTestRunner.server().store().rows("password_resets").size();
        email.getEditText().setText("fred@example.com");
        Host.tap(a, Host.find(canvas, ColorButton.class));
        Host.frames(a, 20);
        // Success closes the dialog and shows a toast. The newest password_resets row holds the
        // address that was sent.
        assertFalse(dialog.isShowing());
        assertEquals(a.getString(R.string.account_forgot_password_success), ShadowToast.getTextOfLatestToast());
        List<JsonObject> sent = AppTestRunner.server().store().rows("password_resets");
        assertEquals(resets + 1, sent.size());
        assertEquals("fred@example.com", sent.get(sent.size() - 1).get("email").getAsString());
    }

    @Test
    public void signingOutFromSettingsWipesTheSession() {
        DashboardActivity a = Host.launch("1", "tok-paula-1");
        // The email is set by hand here, so the null check after sign-out proves that sign-out
        // clears it.
        SoldadorUser.setUserEmail("paula@example.com");
        ListView menu = a.findViewById(R.id.menu_listview);
        // getChildAt(i) uses the adapter position as the child index, which holds only while the
        // menu list is not scrolled.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((SideMenuElement) menu.getAdapter().getItem(i)).mItem == SideMenuElement.MenuItem.Account) {
                menu.performItemClick(menu.getChildAt(i), i, i);
            }
        }
        Host.frames(a, 20);
        // The settings dialog now on top holds the logout row, and its label is checked before it
        // is clicked.
        View logout = Host.topDialog().findViewById(R.id.setting_logout);
        assertEquals(a.getString(R.string.feed_option_sign_out),
                ((TextView) logout.findViewById(R.id.setting_text)).getText().toString());
        logout.performClick();
        Host.frames(a, 5);
        // Sign-out first asks for confirmation; the positive button carries it out.
        alert(a.getString(R.string.login_want_to_sign_out)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.frames(a, 20);

        assertFalse(Ton.get().isLoggedIn());
        assertFalse(StPo.loginUserFromInternalStorage());
        assertNull(SoldadorUser.getUserEmail());

        // The dashboard goes and the sign-in shows; signing in again builds it anew.
        assertNull(a.getMainCanvas());
        assertTrue(Host.topDialog() instanceof UserAuthenticateDialog);
        UserAuthCanvas auth = StartTest.find(Host.topDialog().getWindow().getDecorView(), UserAuthCanvas.class);
        fill(a, auth, "fred@example.com", "free-pass");
        // Signing in with uid 2's credentials makes a new session and builds the main canvas
        // again.
        assertEquals("2", Ton.get().getTokenUid().getUid());
        assertNotNull(a.getMainCanvas());
        Host.frames(a, 30);
        // After the frames, the magazine list holds three items and the menu has rows, so the
        // whole dashboard is rebuilt, not just its canvas.
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.magazines_list)).getAdapter().getItemCount());
        assertTrue(((ListView) a.findViewById(R.id.menu_listview)).getAdapter().getCount() > 0);
    }

    @Test
    public void signingUpWhileLoggedOutMakesAGuestAccountFirst() {
        DashboardActivity a = Host.launch(null, null);
        UserAuthCanvas auth = StartTest.find(Host.topDialog().getWindow().getDecorView(), UserAuthCanvas.class);
        // The same auth canvas is filled after this tap, so the switch to sign-up happens inside
        // the open form.
        Host.tap(a, buttonLabelled(auth, a.getString(R.string.account_create)));
        fill(a, auth, "first.reader@example.com", "first-pass");
        Host.frames(a, 20);
        // The run started with no session, so being signed in with the new address means the app
        // got a session before the sign-up completed.
        assertTrue(Ton.get().isLoggedIn());
        assertEquals("first.reader@example.com", SoldadorUser.getUserEmail());
    }

    @Test
    public void theEnterKeyInThePasswordFieldSignsInOnce() {
        DashboardActivity a = Host.launch(null, null);
        UserAuthCanvas auth = StartTest.find(Host.topDialog().getWindow().getDecorView(), UserAuthCanvas.class);
        ReflectionHelpers.<SleekNativeEditText>getField(auth, "mEmailInput").getEditText().setText("fred@example.com");
        EditText password = ReflectionHelpers.<SleekNativeEditText>getField(auth, "mPasswordInput").getEditText();
        password.setText("wrong-pass"); // each sign-in the server answers shows one alert
        // A key press is sent as both down and up, as a real press would be. If both ended in a
        // sign-in, two alerts would be counted below.
        password.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        password.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Host.frames(a, 20);
        int alerts = 0;
        // The loop covers every dialog ever shown, dismissed or not, so a second sign-in attempt
        // would show up in the count even after its alert closed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && a.getString(R.string.login_user_pass_combo_nonexistant)
                    .equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) alerts++;
        }
        assertEquals(1, alerts);
        assertFalse(Ton.get().isLoggedIn());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring, so a touch finds the link under it
    public void theSignUpFormLinksToTheTermsAndThePrivacyPolicy() {
        DashboardActivity a = Host.launch(null, null);
        UserAuthCanvas auth = StartTest.find(Host.topDialog().getWindow().getDecorView(), UserAuthCanvas.class);
        Host.tap(a, buttonLabelled(auth, a.getString(R.string.account_create)));
        // linkText walks the view tree depth first and returns the first TextView that has URL
        // spans.
        TextView links = linkText(auth);
        assertNotNull(links);
        assertEquals("https://www.reader.example/user-agreement", openedLink(a, links, 0));
        assertEquals("https://www.reader.example/privacy-policy", openedLink(a, links, 1));
    }

    // =============================================================================================

    /** The showing alert with the message, or null. */
    private static AlertDialog alert(String message) {
        // Every dialog Robolectric recorded as shown is scanned, and isShowing skips the dismissed
        // ones. String.valueOf turns a null message into text, so equals never throws.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /**
     * Both fields are set directly, the canvas's ColorButton is tapped, and 20 frames run so the
     * server answer and its UI change land before the caller asserts.
     */
    private static void fill(Activity a, UserAuthCanvas canvas, String email, String password) {
        ReflectionHelpers.<SleekNativeEditText>getField(canvas, "mEmailInput").getEditText().setText(email);
        ReflectionHelpers.<SleekNativeEditText>getField(canvas, "mPasswordInput").getEditText().setText(password);
        Host.tap(a, Host.find(canvas, ColorButton.class));
        Host.frames(a, 20);
    }

    /** The button (ColorButton or TextButton) showing the label. */
    private static Sleek buttonLabelled(SleekCanvas canvas, String label) {
        // Only ColorButton and TextButton sleeks are checked. A button matches when one of its
        // SleekViewText children holds the label, ignoring case.
        for (Sleek s : Host.sleeks(canvas)) {
            if (!(s instanceof ColorButton || s instanceof TextButton)) continue;
            for (Sleek child : ReflectionHelpers.<List<Sleek>>getField(s, "views")) {
                if (child instanceof SleekViewText
                        && label.equalsIgnoreCase(ReflectionHelpers.<String>getField(child, "mText"))) return s;
            }
        }
        // Throwing here makes a missing button fail at the lookup rather than as a null tap later.
        throw new AssertionError("no button " + label);
    }

    private static TextView linkText(View v) {
        if (v instanceof TextView && ((TextView) v).getUrls().length > 0) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = linkText(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the n-th link of the text where a finger would and returns the address the browser was asked to open. */
    private static String openedLink(Activity a, TextView text, int n) {
        Spanned spanned = (Spanned) text.getText();
        URLSpan span = spanned.getSpans(0, spanned.length(), URLSpan.class)[n];
        // The tap lands on the span's middle character. The offset is the mean of the span's start
        // and end, so a span from 10 to 30 gives 20.
        int offset = (spanned.getSpanStart(span) + spanned.getSpanEnd(span)) / 2;
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(offset);
        // Layout coordinates are relative to the text area, so the total left and top padding are
        // added to get view coordinates. The y value is the middle of the offset's line.
        float x = text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
        float y = text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 60 ms apart form a tap. The text's link handling
        // turns it into a VIEW intent, which the activity shadow records.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, y, 0));
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        return opened.getData().toString();
    }
}
