/*
 * Runs the two-step rating prompt that StAppRating shows: the first question asks whether the user
 * likes the app, and the answer switches the same dialog to either a rate request or a feedback
 * request. Button clicks go through onClick to onPositive or onNegative, which read the shared
 * mMode to decide whether to change mode or hand the choice to StAppRating. Each StAppRating
 * callback returns whether to close. The mode is set to MODE_DISMISSED before closing so the
 * dismiss override can tell a handled answer from a plain cancel.
 */
package com.soldador.apprating;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soldador.main.R;
import com.soldador.support.compat.CompatScreen;

public class AppRatingDialog extends Dialog implements View.OnClickListener {

    private static final int MODE_INITIAL = 1;
    private static final int MODE_RATE = 2;
    private static final int MODE_FEEDBACK = 3;
    private static final int MODE_DISMISSED = 4;

    /**
     * Current step of the prompt. setupMode sets it, except for MODE_DISMISSED, which is set only
     * just before dismiss() is called.
     */
    private int mMode = MODE_INITIAL;

    private TextView mMessageTextView;
    private Button mPositiveButton;
    private Button mNegativeButton;
    /**
     * Clickable row around the checkbox. It is hidden in the first step, so the checkbox only
     * matters for the negative button of the rate and feedback steps.
     */
    private View mDontShow;
    private CheckBox mDontShowCheckbox;

    public AppRatingDialog(Context context) {
        super(context);
        setupView();
    }

    private void setupView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_app_rate);
        setupContentMargins();

        mMessageTextView = findViewById(R.id.app_rate_msg);
        mPositiveButton = findViewById(R.id.positive_btn);
        mPositiveButton.setOnClickListener(this);
        mNegativeButton = findViewById(R.id.negative_btn);
        mNegativeButton.setOnClickListener(this);

        mDontShow = findViewById(R.id.app_rate_dont_show);
        mDontShow.setOnClickListener(this);
        mDontShowCheckbox = findViewById(R.id.app_rate_dont_show_checkbox);

        setupMode(MODE_INITIAL);
    }

    /**
     * Sets the message, both button labels and the row's visibility for the new mode.
     * MODE_DISMISSED matches no branch, so only mMode changes and the views keep their last texts.
     */
    private void setupMode(int pMode) {
        mMode = pMode;
        if (mMode == MODE_INITIAL) {
            mMessageTextView.setText(R.string.app_rating_initial_msg);
            mPositiveButton.setText(R.string.app_rating_initial_positive_btn);
            mNegativeButton.setText(R.string.app_rating_initial_negative_btn);
            mDontShow.setVisibility(View.GONE);
        } else if (mMode == MODE_RATE) {
            mMessageTextView.setText(R.string.app_rating_love_msg);
            mPositiveButton.setText(R.string.app_rating_love_positive_btn);
            mNegativeButton.setText(R.string.app_rating_love_negative_btn);
            mDontShow.setVisibility(View.VISIBLE);
        } else if (mMode == MODE_FEEDBACK) {
            mMessageTextView.setText(R.string.app_rating_improve_msg);
            mPositiveButton.setText(R.string.app_rating_improve_positive_btn);
            mNegativeButton.setText(R.string.app_rating_improve_negative_btn);
            mDontShow.setVisibility(View.VISIBLE);
        }
    }

    private void setupContentMargins() {
        Point deviceScreenSize = CompatScreen.getDeviceRealScreenSize(getContext());
        boolean isTablet = CompatScreen.isDeviceTablet(getContext());

        // Uses the shorter screen side so the width is the same in either orientation. For
        // example, a 1080x2340 phone gives 1080 * 0.95 = 1026 pixels, and a 1600x2560 tablet gives
        // 1600 * 0.8 = 1280 pixels.
        int contentWidth = (int) ((deviceScreenSize.x > deviceScreenSize.y ? deviceScreenSize.y : deviceScreenSize.x)
                * (isTablet ? 0.8 : 0.95));

        getWindow().setLayout(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void onPositive() {
        boolean dismiss = false;
        if (mMode == MODE_INITIAL) {
            setupMode(MODE_RATE);
        } else if (mMode == MODE_RATE) {
            dismiss = StAppRating.onRate();
        } else if (mMode == MODE_FEEDBACK) {
            dismiss = StAppRating.onFeedback();
        }
        if (dismiss) {
            // Marks the answer as handled before dismissing. Otherwise the dismiss override would
            // call onDismiss(false), which sets the don't-show flag back to false after rateNow or
            // feedbackNow had set it to true.
            mMode = MODE_DISMISSED;
            dismiss();
        }
    }

    private void onNegative() {
        boolean dismiss = false;
        if (mMode == MODE_INITIAL) {
            setupMode(MODE_FEEDBACK);
        } else if (mMode == MODE_RATE) {
            // Passes the checkbox state so that "not now" can also turn the prompt off for good.
            dismiss = StAppRating.onCancelRate(mDontShowCheckbox.isChecked());
        } else if (mMode == MODE_FEEDBACK) {
            dismiss = StAppRating.onCancelFeedback(mDontShowCheckbox.isChecked());
        }
        if (dismiss) {
            mMode = MODE_DISMISSED;
            dismiss();
        }
    }

    @Override
    public void onClick(View pView) {
        final int id = pView.getId();
        if (id == R.id.positive_btn) {
            onPositive();
        } else if (id == R.id.negative_btn) {
            onNegative();
        } else if (id == R.id.app_rate_dont_show) {
            // Tapping anywhere on the row toggles the checkbox, so the whole row acts as its
            // label.
            mDontShowCheckbox.setChecked(!mDontShowCheckbox.isChecked());
        }
    }

    @Override
    public void dismiss() {
        // Reached when the dialog closes without a handled answer, for example through back or an
        // outside touch while it is cancelable. This records a remind-later with the don't-show
        // flag cleared.
        if (mMode != MODE_DISMISSED) {
            StAppRating.onDismiss(false);
        }
        super.dismiss();
    }
}
