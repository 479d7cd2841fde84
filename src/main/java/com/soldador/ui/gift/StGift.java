/*
 * Provides static entry points for the issue gift flow, opening the dialog and sending the gift. A
 * state flag keyed by the current activity id blocks a second dialog until GiftMagDialog's dismiss
 * runnable clears it. sendGift checks input and connectivity, then sends asynchronously and
 * reports success, partial success or error through SendGiftListener.
 */
package com.soldador.ui.gift;

import android.text.TextUtils;
import android.widget.EditText;

import com.soldador.datastore.referral.ReferralDataStore;
import com.soldador.datastore.referral.ReferralPojo;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.main.R;
import com.soldador.segment.io.StSegment;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.app.state.AppState;
import com.soldador.support.view.StEditText;

import java.util.Set;

public class StGift {

    public enum GiftSource {
        ProductInfo, ReaderMenu, ReaderLastPage
    }

    /**
     * The key is stored per activity id, so the open flag belongs to the activity that showed the
     * dialog.
     */
    private static final String STATE_OPEN_GIFT_DIALOG = AppState.getStateKey(StGift.class, "open_gift_dialog");

    private static boolean isGiftDialogOpen() {
        return AppState.isStateValue(AppActivity.getActivityId(), STATE_OPEN_GIFT_DIALOG, true);
    }

    private static void setGiftDialogOpened() {
        AppState.setState(AppActivity.getActivityId(), STATE_OPEN_GIFT_DIALOG, true);
    }

    public static void setGiftDialogClosed() {
        AppState.removeState(AppActivity.getActivityId(), STATE_OPEN_GIFT_DIALOG);
    }

    public static void showDialog(final int issueId, final SleekCanvas sleekCanvas,
            final GiftSource giftSource) {
        // Returning early keeps repeated taps from stacking dialogs and from logging duplicate
        // view events.
        if (isGiftDialogOpen()) {
            return;
        }

        final String segmentEvent;
        switch (giftSource) {
            case ReaderMenu:
                segmentEvent = "Viewed Gift Dialog (Reader)";
                break;
            case ReaderLastPage:
                segmentEvent = "Viewed Gift Dialog (Last Page)";
                break;
            // ProductInfo falls through to the default, as does any source added later.
            default:
                segmentEvent = "Viewed Gift Dialog (Product)";
                break;
        }

        StSegment.track(segmentEvent);

        // The flag is set before the dialog is shown; only setGiftDialogClosed, called on dismiss,
        // clears it.
        setGiftDialogOpened();
        new GiftMagDialog(issueId, sleekCanvas, giftSource).show();
    }

    public static void sendGift(int issueId, final Set<String> emails, final EditText msgText, final SendGiftListener listener) {
        // Missing recipients are reported with offline false, so the dialog shows the message
        // inline.
        if (emails.isEmpty()) {
            listener.onError(AppResources.getString(R.string.clips_share_contact_missing), false);
            return;
        }

        // Offline failure is reported both as a toast and through onError with offline true; the
        // dialog then hides its inline error to avoid repeating the message.
        if (!Ton.get().isOnline()) {
            Ton.get().showToast(AppResources.getString(R.string.general_failed_api_call_offline), true, false);
            listener.onError(AppResources.getString(R.string.general_failed_api_call_offline), true);
            return;
        }

        StEditText.hideKeyboard(msgText);
        // The message text is read at call time; the result callback below runs when the request
        // completes.
        ReferralDataStore.sendIssueToEmailsAsync(issueId, emails, msgText.getText().toString(),
                referralResult -> {
                    if (referralResult.operation.isSuccess()) {
                        StSegment.track("Gift sent");
                        // The passed set is changed in place: each email the server returned as
                        // sent is removed. Sending to a, b and c with a and b returned leaves c,
                        // which goes to onSendGiftPartial.
                        for (ReferralPojo referral : referralResult.data) {
                            emails.remove(referral.getEmail());
                        }
                        if (emails.isEmpty()) {
                            listener.onSendGiftSuccess();
                        } else {
                            listener.onSendGiftPartial(emails);
                        }
                    } else {
                        // The server message may be empty, and then no toast appears, but onError
                        // still runs so the caller ends its loading state.
                        final String errorText = referralResult.operation.getMessage();
                        if (!TextUtils.isEmpty(errorText)) {
                            Ton.get().showToast(errorText, false);
                        }
                        listener.onError(errorText, true);
                    }
                });
    }

    public interface SendGiftListener {

        void onSendGiftSuccess();

        void onSendGiftPartial(final Set<String> failedEmails);

        void onError(final String errorMsg, final boolean offline);

    }

}
