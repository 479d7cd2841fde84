/*
 * Runs the gift dialog in which a user enters recipient emails and a message and sends an issue.
 * The view is built in onCreateView; the send button calls StGift.sendGift, and the listener
 * callbacks drive the spinner, the inline error text and dismissal. The mGiftSent flag links the
 * send result to the dismiss runnable, which records a cancellation only when nothing was sent and
 * always clears the open-dialog state kept by StGift.
 */
package com.soldador.ui.gift;

import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldador.global.stpo.Ton;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.main.R;
import com.soldador.segment.io.StSegment;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.compat.CompatScreen;
import com.soldador.support.pillar.PillarDialogContainer;
import com.soldador.support.view.StEditText;
import com.soldador.support.view.contacts.ContactsAutoCompleteTextView;

import java.util.Set;

public class GiftMagDialog extends PillarDialogContainer implements View.OnClickListener {

    /**
     * Issue the gift refers to; it is passed unchanged to StGift.sendGift.
     */
    private final int mIssueId;
    private final StGift.GiftSource mGiftSource;
    private EditText mMessageText;
    private TextView mPartialErrorText;
    private ContactsAutoCompleteTextView mEmailText;
    private Button mGiftSendButton;
    private ProgressBar mLoading;
    private View mRoot;
    /**
     * Set on full or partial success and read only by the dismiss runnable, so a cancellation is
     * tracked only when no email was sent.
     */
    private boolean mGiftSent = false;

    public GiftMagDialog(final int issueId, final SleekCanvas sleekCanvas, final StGift.GiftSource giftSource) {
        mIssueId = issueId;
        mGiftSource = giftSource;

        // When opened from the last reader page, the soft keyboard is kept hidden instead of
        // popping up over the dialog.
        if (giftSource == StGift.GiftSource.ReaderLastPage) {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        setBgCanvas(sleekCanvas);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container) {
        mRoot = inflater.inflate(R.layout.dialog_gift_mag, container, false);
        setupView();

        // Every dismissal, by the close button, a successful send or otherwise, runs this
        // runnable, which also lets StGift open the dialog again.
        setDismissRun(mOnDismissRun);
        return mRoot;
    }

    private View mGiftTopIcon;

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Phones in landscape have too little height, so the top image is dropped there; tablets
        // and portrait show it.
        if (!CompatScreen.isDeviceTablet(getActivity())
                && CompatScreen.isLandscapeMode(getActivity())) {
            mGiftTopIcon.setVisibility(View.GONE);
        } else {
            mGiftTopIcon.setVisibility(View.VISIBLE);
        }
    }

    private void setupView() {
        mGiftTopIcon = mRoot.findViewById(R.id.gift_image);
        final TextView titleText = mRoot.findViewById(R.id.gift_title_text);
        if (mGiftSource == StGift.GiftSource.ReaderLastPage) {
            titleText.setText(R.string.referral_send_title_end_issue);
        } else {
            titleText.setText(R.string.referral_send_title);
        }

        mLoading = mRoot.findViewById(R.id.gift_load_spinner);
        // The spinner is tinted white because it is drawn over the send button, whose text is
        // cleared while loading.
        mLoading.getIndeterminateDrawable().setColorFilter(AppResources.getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        mEmailText = mRoot.findViewById(R.id.gift_emails_text);
        mPartialErrorText = mRoot.findViewById(R.id.gift_partial_error_text);
        mMessageText = mRoot.findViewById(R.id.gift_description_text);
        StEditText.setInputTypeNormal(mMessageText, true);
        mMessageText.setSelectAllOnFocus(true);

        mGiftSendButton = mRoot.findViewById(R.id.gift_send_button);
        mGiftSendButton.setOnClickListener(this);

        final View closeReaderContainer = mRoot.findViewById(R.id.gift_close_reader_container);
        mRoot.findViewById(R.id.gift_close_reader).setOnClickListener((vClick) -> {
            dismiss();
        });

        closeReaderContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.gift_send_button) {
            sendGift();
        }
    }

    /**
     * The failed addresses replace the field contents so the user can retry just those.
     */
    private void setPartialErrorSend(final Set<String> emailsLeft) {
        setEmailError(AppResources.getString(R.string.referral_sent_some_failed));
        mEmailText.setEmails(emailsLeft);
    }

    private void setEmailError(final String err) {
        // A null error hides the text; the offline case uses this because StGift has already shown
        // a toast.
        if (err == null) {
            mPartialErrorText.setVisibility(View.GONE);
            return;
        }

        mPartialErrorText.setText(err);
        // On the first error the text simply appears; if it is already visible it blinks so the
        // user notices a new message.
        if (mPartialErrorText.getVisibility() == View.GONE) {
            mPartialErrorText.setVisibility(View.VISIBLE);
        } else {
            final AlphaAnimation animErrorText = new AlphaAnimation(0.0f, 1.0f);
            animErrorText.setDuration(50);
            animErrorText.setStartOffset(20);
            animErrorText.setRepeatMode(Animation.REVERSE);
            // A repeat count of 5 gives six 50 ms passes that alternate direction.
            animErrorText.setRepeatCount(5);
            mPartialErrorText.startAnimation(animErrorText);
        }
    }

    private void setLoading(final boolean loading) {
        // Disabling the button while loading blocks repeated sends; its label is restored on every
        // non-dismissing result.
        mGiftSendButton.setEnabled(!loading);
        if (loading) {
            mGiftSendButton.setText("");
            mLoading.setVisibility(View.VISIBLE);
        } else {
            mGiftSendButton.setText(R.string.referral_send_button);
            mLoading.setVisibility(View.INVISIBLE);
        }
    }

    private void sendGift() {
        setLoading(true);

        // Each callback ends the loading state, either directly or by dismissing the dialog.
        StGift.sendGift(mIssueId, mEmailText.getEmails(), mMessageText, new StGift.SendGiftListener() {
            @Override
            public void onSendGiftSuccess() {
                Ton.get().showToast(AppResources.getString(R.string.referral_sent_ok), true, false);
                mGiftSent = true;
                dismiss();
            }

            @Override
            public void onSendGiftPartial(final Set<String> emailsLeft) {
                // Counts as sent because some recipients did get the gift, so closing afterwards
                // is not logged as a cancellation.
                mGiftSent = true;
                setPartialErrorSend(emailsLeft);
                setLoading(false);
            }

            @Override
            public void onError(final String errorText, final boolean offline) {
                // StGift reports network and server failures with offline set to true, so those
                // show only a toast and only missing-recipient errors appear inline.
                if (!offline) {
                    setEmailError(errorText);
                } else {
                    setEmailError(null);
                }

                setLoading(false);
            }
        });
    }

    @Override
    protected int dialogThemeResource() {
        return R.style.Soldador_Dialog_Light;
    }

    private final Runnable mOnDismissRun = () -> {
        if (!mGiftSent) {
            StSegment.track("Canceled sending Gift");
        }
        StGift.setGiftDialogClosed();
    };

}
