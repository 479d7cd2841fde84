/*
 * Drives the reader's gift dialog end to end and checks what was sent through the test server's
 * referral rows. readIssue101 grants the contacts permission, registers a contacts provider, sets
 * the profile and opens the reader on issue 101. openGiftDialog reaches the dialog through the top
 * menu's more-options list, and type turns typed text into a recipient token with the enter key.
 * The second test checks that contacts-permission requests made back to back are matched to their
 * answers by request code, not by the order the answers arrive in.
 */
package com.soldador.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.soldador.biz.SoldadorBiz;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.reader.activity.ZreaderActivity;
import com.soldador.reader.activity.ZreaderLaunch;
import com.soldador.reader.draw.menu.ZreaderTopMenu;
import com.soldador.reader.draw.menu.options.MenuOptionItem;
import com.soldador.support.compat.PermissionRequester;
import com.soldador.support.view.contacts.ContactsAutoCompleteTextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Gift the issue being read to contacts by e-mail (reader, More options, Share). */
@RunWith(AppTestRunner.class)
public class GiftTest {

    /**
     * Three rounds share one reader: an empty send, a send that fully succeeds, then a send where
     * the server refuses one address.
     */
    @Test
    public void theIssueGoesToTheChosenContactsAndTheAddressesThatFailStay() {
        ZreaderActivity reader = readIssue101();

        // Nothing chosen: said in the dialog.
        View gift = openGiftDialog(reader);
        // No token has been added yet, so the send must stop short and show the missing-contact
        // text in the dialog's error line.
        gift.findViewById(R.id.gift_send_button).performClick();
        Host.frames(reader, 10);
        TextView error = gift.findViewById(R.id.gift_partial_error_text);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(reader.getString(R.string.clips_share_contact_missing), error.getText().toString());

        // A contact from the address book and a typed address: both get it, the dialog closes.
        ContactsAutoCompleteTextView emails = gift.findViewById(R.id.gift_emails_text);
        // The field must take more than half the window's width.
        assertTrue(emails.getWidth() > reader.getWindow().getDecorView().getWidth() / 2); // room to type
        type(reader, emails, "mar");
        type(reader, emails, "joe@example.com");
        gift.findViewById(R.id.gift_send_button).performClick();
        Host.frames(reader, 30);
        assertEquals(reader.getString(R.string.referral_sent_ok), ShadowToast.getTextOfLatestToast());
        assertFalse(gift.isShown());
        // containsAll is used rather than equals because referredTo collects every referral of
        // user 1 for issue 101, and the third round adds to the same rows.
        assertTrue(referredTo().containsAll(List.of("maria@example.org", "joe@example.com")));

        // A contact whose address the server refuses stays in the field, with the partial failure said.
        gift = openGiftDialog(reader);
        emails = gift.findViewById(R.id.gift_emails_text);
        type(reader, emails, "tom");
        type(reader, emails, "ann@example.net");
        gift.findViewById(R.id.gift_send_button).performClick();
        Host.frames(reader, 30);
        assertTrue(gift.isShown());
        assertEquals(reader.getString(R.string.referral_sent_some_failed),
                ((TextView) gift.findViewById(R.id.gift_partial_error_text)).getText().toString());
        // Only the refused address is left as a token, so the accepted one was taken out of the
        // field after it was sent.
        assertEquals(Set.of("tom at home"), emails.getEmails());
        // The partial failure does not hold back the accepted address: its referral row exists.
        assertTrue(referredTo().contains("ann@example.net"));
    }

    @Test
    public void twoPendingContactsRequestsEachHearTheirOwnAnswer() {
        DashboardActivity a = Host.launch("1", "tok-paula-1");
        // Each slot stays null until its callback runs, so a callback that never fires fails the
        // array check instead of passing as false.
        Boolean[] answers = new Boolean[2];
        PermissionRequester.build(Manifest.permission.READ_CONTACTS, granted -> answers[0] = granted).check();
        // Each request code is read right after its check, from the last request the activity
        // recorded.
        int first = shadowOf(a).getLastRequestedPermission().requestCode;
        PermissionRequester.build(Manifest.permission.READ_CONTACTS, granted -> answers[1] = granted).check();
        int second = shadowOf(a).getLastRequestedPermission().requestCode;
        String[] contacts = {Manifest.permission.READ_CONTACTS};
        // The answers come back in reverse order, with the denial for the second request first.
        // The expected {true, false} holds only if each answer reaches the callback whose request
        // carried that code.
        a.onRequestPermissionsResult(second, contacts, new int[] {PackageManager.PERMISSION_DENIED});
        // Idling the main looper runs anything the result posted before the next answer is
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
        a.onRequestPermissionsResult(first, contacts, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Boolean[] {true, false}, answers);
    }

    // =============================================================================================

    /** Paula reads issue 101, as a magazine view starts the reader; her address book is on the device. */
    private static ZreaderActivity readIssue101() {
        // The permission is granted up front, so reading contacts needs no prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers AddressBook under the contacts authority, so contact queries are answered by
        // its two rows.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        SoldadorBiz.getProfileHandler().setProfileId(1);
        DashboardActivity dashboard = Host.launch("1", "tok-paula-1");
        ZreaderLaunch.launchReadMagazineIntent(dashboard, "101", null);
        // The reader is built from the exact intent the dashboard started, so it opens with what
        // launchReadMagazineIntent put in it.
        ZreaderActivity reader = Robolectric.buildActivity(ZreaderActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        Host.frames(reader, 40);
        return reader;
    }

    /** More options (still open after a gift), then Share: the gift dialog's content. */
    private static View openGiftDialog(ZreaderActivity reader) {
        // Reads the reader's private canvas by field name; renaming that field breaks this lookup.
        SleekCanvas canvas = ReflectionHelpers.getField(reader, "mZcanvas");
        // A null share item means the more-options list is closed, so the top menu's button is
        // tapped first to open it.
        if (shareItem(canvas) == null) {
            Host.tap(reader, ReflectionHelpers.getField(Host.find(canvas, ZreaderTopMenu.class), "moreOptionsButton"));
        }
        Host.tap(reader, shareItem(canvas));
        Dialog dialog = Host.topDialog();
        // The gift content is a custom dialog; an AlertDialog here would mean some other prompt is
        // on top.
        assertFalse(dialog instanceof AlertDialog);
        // The root of the e-mail field's view tree is returned, so callers can find the send
        // button and the error text from it.
        return dialog.findViewById(R.id.gift_emails_text).getRootView();
    }

    /**
     * Keeps the last MenuOptionItem among the canvas's sleeks, so it relies on Share coming after
     * Favourite in that order. It returns null when no option item is on the canvas.
     */
    private static Sleek shareItem(SleekCanvas canvas) {
        Sleek share = null;
        for (Sleek s : Host.sleeks(canvas)) {
            if (s instanceof MenuOptionItem) share = s; // favourite, then share
        }
        return share;
    }

    /** Types in the contacts field, then the keyboard's enter: the best match (or the typed address) becomes a token. */
    private static void type(ZreaderActivity reader, ContactsAutoCompleteTextView emails, String text) {
        // The field takes focus first so the enter key events go to it.
        emails.requestFocus();
        // append keeps the tokens already in the field, where setText would replace them.
        emails.append(text);
        Host.frames(reader, 5);
        // Both the press and the release of enter are sent, as a keyboard would send them.
        emails.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        emails.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Host.frames(reader, 5);
    }

    /** The addresses the server has referrals of issue 101 to, from Paula. */
    private static Set<String> referredTo() {
        Set<String> emails = new HashSet<>();
        // Rows are kept for user 1 and for the issue id stored in each row's extra object. The set
        // also drops addresses that repeat across rounds.
        for (JsonObject r : AppTestRunner.server().store().rowsWhere("referrals", "user_id", 1)) {
            if (r.getAsJsonObject("extra").get("issue_id").getAsInt() == 101) emails.add(r.get("email").getAsString());
        }
        return emails;
    }

    /** The device's address book: two contacts, one of them with an address the server refuses. */
    public static class AddressBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row has five values, and MatrixCursor.addRow throws when that count differs
            // from the number of projected columns, so callers must ask for exactly five.
            MatrixCursor contacts = new MatrixCursor(projection);
            contacts.addRow(new Object[] {1, "Maria", null, "maria@example.org", 11});
            // The fourth value is the one the gift test expects back as an address. This one has
            // no at-sign, and the test expects the server to refuse it.
            contacts.addRow(new Object[] {2, "Tom", null, "tom at home", 12});
            return contacts;
        }

        /**
         * The remaining overrides keep the provider read-only: no type is given, and inserting,
         * deleting or updating changes nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
