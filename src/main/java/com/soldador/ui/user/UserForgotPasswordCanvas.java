/*
 * Draws a forgot-password card over a dimmed backdrop that covers the whole canvas. The card holds
 * a title, a message, a rounded email field and a green send button. Each element takes the next
 * draw priority in creation order. Both the field's action and the button call
 * executeForgotPasswordAPIcall with the field's text at that moment. That method lays a loading
 * overlay over the canvas and posts the email. When the reply arrives, it removes the overlay and
 * then either dismisses the parent dialog with a toast or shows an alert.
 */
package com.soldador.ui.user;

import android.content.Context;
import android.graphics.Paint;

import com.soldador.global.stpo.Ton;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.SleekParam;
import com.soldador.lib.sleek.base.androidui.SleekNativeEditText;
import com.soldador.lib.sleek.base.scroller.SleekScrollerBase;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.main.R;
import com.soldador.pod.api.ApiPod;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.ui.general.SleekLoadOverlay;
import com.soldador.ui.main.StMainStyle;

public class UserForgotPasswordCanvas extends SleekCanvas {

    /**
     * The owning dialog. It is dismissed by a backdrop click and by a successful request.
     */
    private final UserForgotPasswordDialog mParentDialog;

    /**
     * Held as a field so the callbacks read the text when they fire, not when they are created.
     */
    private SleekNativeEditText mEmailInput;

    public UserForgotPasswordCanvas(UserForgotPasswordDialog parentDialog, String email, Context context, int activityId, int customGroupId) {
        super(context, activityId, customGroupId);
        mParentDialog = parentDialog;

        // The canvas itself is transparent, so only the backdrop's dim shows behind the card.
        setBackgroundColor(0x00000000);
        setSleekScroller(new SleekScrollerBase(true));

        SleekColorArea backgroundDim = new SleekColorArea(
                0x99000000,
                false,
                SleekParam.DEFAULT_TOUCHABLE.newPriority(getDrawPrioNext())
        );
        // Only the click action is set, so the backdrop has no press animation and simply closes
        // the dialog.
        backgroundDim.getTouchHandler().setClickAction(null, null, () -> mParentDialog.dismiss());
        backgroundDim.getLayout().w(SL.W.PERCENT_CANVAS, 0, null, 1.0f).h(SL.H.PERCENT_CANVAS, 0, null, 1.0f);
        addSleek(backgroundDim);

        // -- BG rect
        final int mainMarginSide = StMainStyle.DIP_40;
        final int mainMarginBottom = StMainStyle.DIP_10;
        final SleekColorArea bgRect = new SleekColorArea(
                0xFF26292B,
                false,
                SleekParam.DEFAULT_TOUCHABLE.newPriority(getDrawPrioNext())
        );
        // The card is touchable with an empty click action. It is centred on the backdrop, and
        // therefore on the canvas.
        bgRect.setRounded(true, StMainStyle.DIP_2);
        bgRect.getTouchHandler().setClickActionNone();
        bgRect.getLayout()
                .x(SL.X.POS_CENTER, 0, backgroundDim)
                .y(SL.Y.POS_CENTER, 0, backgroundDim)
                .w(SL.W.ABSOLUTE, StMainStyle.DIP_300 + StMainStyle.DIP_60, null)
                .h(SL.H.ABSOLUTE, StMainStyle.DIP_200 + StMainStyle.DIP_100, null);
        addSleek( bgRect );

        // Title text
        final SleekViewText titleTextView = new SleekViewText(
                SleekParam.DEFAULT.newPriority(getDrawPrioNext()));
        titleTextView.setTextString(AppResources.getString(R.string.account_forgot_password))
                .setTextColor(0xFFADADAD)
                .setTextSize(StMainStyle.USER_AUTH_TITLE_TEXT_SIZE)
                .setTextLineHeight(StMainStyle.USER_AUTH_TITLE_TEXT_LINE_HEIGHT)
                .setTextTypeface(StMainStyle.FONT_LATO_BOLD)
                .setTextAlignInt(2)
                .initText();
        // Each row starts mainMarginSide in from the card's left edge. Its width is the card's
        // width minus twice that margin. For a card width W, each row is W - 2 * mainMarginSide
        // wide with equal margins on both sides.
        titleTextView.getLayout()
                .x(SL.X.PARENT_LEFT, mainMarginSide, bgRect)
                .y(SL.Y.PARENT_TOP, StMainStyle.DIP_30, bgRect)
                .w(SL.W.MATCH_PARENT, mainMarginSide + mainMarginSide, bgRect)
                .h(SL.H.ABSOLUTE, StMainStyle.USER_AUTH_TITLE_TEXT_LINE_HEIGHT, null);
        addSleek(titleTextView);

        // Sub title
        SleekViewText subTitleTextView = new SleekViewText(
                SleekParam.DEFAULT.newPriority(getDrawPrioNext()));
        subTitleTextView.setTextString(AppResources.getString(R.string.account_forgot_password_message))
                .setTextColor(0xFF8F8F8F)
                .setTextSize(StMainStyle.USER_AUTH_SUB_TITLE_TEXT_SIZE)
                .setTextLineHeight(StMainStyle.USER_AUTH_SUB_TITLE_TEXT_LINE_HEIGHT)
                .setTextTypeface(StMainStyle.FONT_LATO_REGULAR)
                .setTextAlignInt(2)
                .initText();
        subTitleTextView.getLayout()
                .x(SL.X.PARENT_LEFT, mainMarginSide, bgRect)
                .y(SL.Y.SOUTH_OF, mainMarginBottom, titleTextView)
                .w(SL.W.MATCH_PARENT, mainMarginSide + mainMarginSide, bgRect)
                .h(SL.H.ABSOLUTE, StMainStyle.USER_AUTH_SUB_TITLE_TEXT_LINE_HEIGHT * 3, null);
        addSleek(subTitleTextView);

        // Email input border
        SleekColorArea emailInputBorderRect = new SleekColorArea(
                0xFFADADAD,
                true,
                SleekParam.DEFAULT.newPriority(getDrawPrioNext())
        );
        // STROKE draws only an outline of DIP_1 width, leaving the card colour visible inside.
        emailInputBorderRect.getPaint().setStyle(Paint.Style.STROKE);
        emailInputBorderRect.getPaint().setStrokeWidth(StMainStyle.DIP_1);
        // The border has the same position and size as the input below it, so it outlines the
        // field. After layout it gets a radius of half its height.
        emailInputBorderRect.getLayout()
                .x(SL.X.PARENT_LEFT, mainMarginSide, bgRect)
                .y(SL.Y.SOUTH_OF, mainMarginBottom, subTitleTextView)
                .w(SL.W.MATCH_PARENT, mainMarginSide + mainMarginSide, bgRect)
                .h(SL.H.ABSOLUTE, StMainStyle.DIP_50, null)
                .setPostApplyRun(sleekCanvasInfo -> emailInputBorderRect.setRounded(true, (int) (emailInputBorderRect.getSleekH() / 2.0f)));
        addSleek( emailInputBorderRect );

        // Email input
        mEmailInput = UserAuthCanvas.getSleekInputEditText(
                getDrawPrioNext(),
                false,
                AppResources.getString(R.string.account_forgot_password_placeholder),
                () -> executeForgotPasswordAPIcall(mEmailInput.getEditText().getText().toString())
        );
        // The field is prefilled with the email that the dialog received.
        mEmailInput.getEditText().setText(email);
        mEmailInput.getLayout()
                .x(SL.X.PARENT_LEFT, mainMarginSide, bgRect)
                .y(SL.Y.SOUTH_OF, mainMarginBottom, subTitleTextView)
                .w(SL.W.MATCH_PARENT, mainMarginSide + mainMarginSide, bgRect)
                .h(SL.H.ABSOLUTE, StMainStyle.DIP_50, null);
        addSleek(mEmailInput);

        ColorButton sendButton = new ColorButton(
                SleekParam.DEFAULT.newPriority(getDrawPrioNext()),
                AppResources.getString(R.string.account_forgot_password),
                true,
                0xFF4EC48B,
                0xFFFFFFFF,
                () -> executeForgotPasswordAPIcall(mEmailInput.getEditText().getText().toString())
        );
        // The button is placed under mEmailInput, which shares its bounds with the border, so it
        // sits just below the outlined field.
        sendButton.getLayout()
                .x(SL.X.PARENT_LEFT, mainMarginSide, bgRect)
                .y(SL.Y.SOUTH_OF, mainMarginBottom, mEmailInput)
                .w(SL.W.MATCH_PARENT, mainMarginSide + mainMarginSide, bgRect)
                .h(SL.H.ABSOLUTE, StMainStyle.DIP_50, null);
        addSleek(sendButton);

    }

    private void executeForgotPasswordAPIcall(final String email) {
        // The overlay is fixed to the canvas and given a very large priority. It covers the full
        // canvas while the request runs.
        final SleekLoadOverlay loadOverlay = new SleekLoadOverlay(
                SleekParam.FIXED_DEFAULT_TOUCHABLE.newPriority(2147473647)
        );
        loadOverlay.getLayout().w(SL.W.PERCENT_CANVAS, 0, null, 1.0f).h(SL.H.PERCENT_CANVAS, 0, null, 1.0f);
        addSleek(loadOverlay);

        // The listener runs on the UI handler, so the view and dialog calls below happen on the
        // main thread.
        ApiPod.get().POSTuserForgotPassword(true, email).addListener(deed -> {
            // Remove loading overlay
            loadOverlay.parentRemove(true);
            if (deed.isSuccessful() && deed.hasPayload()) {
                try {
                    // The payload must contain data.code. A missing key makes the org.json getters
                    // throw, which ends in the generic failure alert.
                    final int codeInt = deed.getPayload().getJSONObject("data")
                            .getInt("code");
                    // Code 100 closes the dialog and confirms with a toast. Any other code is
                    // reported as an invalid email.
                    if (codeInt == 100) {
                        mParentDialog.dismiss();
                        Ton.get().showToast(AppResources.getString(R.string.account_forgot_password_success), true, true);
                    } else {
                        Ton.get().displayAlert(AppResources.getString(R.string.login_invalid_email));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Ton.get().displayFailedApiCallAlert();
                }
            } else {
                // Reached when the call failed or returned no payload.
                Ton.get().displayFailedApiCallAlert();
            }
        }, AppActivity.getUiHandler());
    }

}
