/*
 * Builds the clip-sharing panel: an email-recipient field and a description field, Share and
 * Cancel buttons, a separator, and a row of Facebook, Twitter and "..." share buttons, all drawn
 * over the input box of the owning ClipControlUI. The constructor creates the views in a fixed
 * order because each view's layout is anchored to one created before it: label, email frame,
 * description frame, Share button, separator, options label, option buttons. Email sharing goes
 * through a data-store request and closes the dialog at once. The other share routes report back
 * only through setMayHaveShared. Both text fields call the owner's animateUI when their focus
 * changes.
 */
package com.soldador.reader.clip.control.share;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;

import com.soldador.datastore.clips.ClipDataStore;
import com.soldador.datastore.clips.ClipOperationParam;
import com.soldador.datastore.clips.ClipPojo;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.androidui.SleekNativeEditText;
import com.soldador.lib.sleek.base.androidui.SleekNativeWrappedView;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.layout.Lay;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.main.R;
import com.soldador.reader.PaintUtils;
import com.soldador.reader.clip.control.ClipControlUI;
import com.soldador.reader.clip.control.StClipControl;
import com.soldador.segment.io.StSegment;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.datastore.DataStoreOperation;
import com.soldador.support.datastore.StDataStore;
import com.soldador.support.sleekcanvas.sleekviews.SleekViewButtonText;
import com.soldador.support.sleekcanvas.slk.SlkButton;
import com.soldador.support.sleekcanvas.ui.SleekUI;
import com.soldador.support.view.StEditText;
import com.soldador.support.view.contacts.ContactsAutoCompleteTextView;
import com.soldador.ui.main.StMainStyle;

import java.util.Set;

public class ClipControlUIshare extends SleekUI {

    private ClipControlUI clipControlUI;
    private SleekColorArea separatorLine;
    private SleekNativeEditText descEditText;
    private SleekColorArea descEditTextFrame;
    private SleekNativeWrappedView<ContactsAutoCompleteTextView> emailAutoTextView;
    private SleekViewText shareToLabel;
    private SleekViewText shareOptionsLabel;
    private SleekViewButtonText shareButton;
    private SleekColorArea emailAutoTextViewFrame;
    private SleekColorArea errorAreaEmail;

    public ClipControlUIshare(ClipControlUI clipControlUI, String desc) {
        super(true, 2147473638);

        // The description is stored on the clip before the views are built, so addDescEditText
        // pre-fills its field with this value.
        if (clipControlUI != null && clipControlUI.getClipPojo() != null) {
            clipControlUI.getClipPojo().setDescription(desc);
        }

        if (clipControlUI != null) {
            this.clipControlUI = clipControlUI;
        }

        // Called before any child view is created; each add* method then takes its priority from
        // getNextTouchPrio() in turn.
        getNextTouchPrio(1000);
        // Do not reorder these calls: addSeparatorLine reads shareButton, addShareOptionsLabel
        // reads separatorLine, and the option buttons read shareOptionsLabel, so each must already
        // exist when its dependent is laid out.
        addShareToLabel();
        addEmailAutoTextView();
        addDescEditText();
        addShareAndCancelButtons();
        addSeparatorLine();
        addShareOptionsLabel();
        addShareOptionsButtons();
    }

    /**
     * Lays out three buttons side by side under shareOptionsLabel. Each is a third of the label's
     * width less twice the small padding.
     */
    private void addShareOptionsButtons() {
        // Facebook
        SlkButton fbButton = new SlkButton(true, getNextTouchPrio(), StMainStyle.DIP_2,
                AppResources.getBitmap(R.drawable.fb_btn_clips), colorDarken(0xff3b5998),
                AppResources.getBitmap(R.drawable.fb_btn_clips), 0xff3b5998);
        // Shares the clip as it stands on the ClipPojo and records the returned flag on the owner.
        fbButton.setClickAction(() -> {
            clipControlUI.setMayHaveShared(
                    StClipControl.shareFacebook(clipControlUI.getClipPojo(), null));
        });
        // Position
        fbButton.getLayout().x(SL.X.PARENT_LEFT, 0, shareOptionsLabel)
                .y(SL.Y.SOUTH_OF, ClipControlUI.PADDING_SMALL, shareOptionsLabel)
                .w(SL.W.PERCENT, ClipControlUI.PADDING_SMALL*2, shareOptionsLabel, .33f)
                .h(Lay.h(ClipControlUI.SIZE_BUTTON_SMALL_HEIGHT));
        addView(fbButton);

        // Twitter
        SlkButton twButton = new SlkButton(true, getNextTouchPrio(), StMainStyle.DIP_2,
                AppResources.getBitmap(R.drawable.twitter_btn_clips), colorDarken(0xff55acee),
                AppResources.getBitmap(R.drawable.twitter_btn_clips), 0xff55acee);
        // Copies the text currently in the description field into the clip before sharing, so the
        // shared text includes unsaved edits. When there is no clip, nothing is shared and the
        // flag is left unchanged.
        twButton.setClickAction(() -> {
            ClipPojo clip = clipControlUI.getClipPojo();
            if (clip != null) {
                clip.setDescription(descEditText.getEditText().getText().toString());
                boolean shared = StClipControl.shareTwitter(clip);
                clipControlUI.setMayHaveShared(shared);
            }
        });
        // Position
        twButton.getLayout().x(Lay.x(8, 0, shareOptionsLabel))
                .y(Lay.y(6, ClipControlUI.PADDING_SMALL, shareOptionsLabel))
                .w(SL.W.PERCENT, ClipControlUI.PADDING_SMALL*2, shareOptionsLabel, .33f)
                .h(Lay.h(ClipControlUI.SIZE_BUTTON_SMALL_HEIGHT));
        addView(twButton);

        final int COLOR_SLATE = 0xff131d2d;
        // More
        SleekViewButtonText moreButton = new SleekViewButtonText(true, true, false,
                getNextTouchPrio(), "...", 0xffffffff, StMainStyle.DIP_20,
                StMainStyle.FONT_STORYTEL_EUCLID_REGULAR, COLOR_SLATE, COLOR_SLATE,
                StMainStyle.DIP_2, PaintUtils.INSTANCE.getButtonBorderPaint(0xffffffff) );
        // Hands the clip to StClipControl.shareAndroidIntent and stores its boolean result in the
        // owner's may-have-shared flag.
        moreButton.setClickActionRun((sleek, touchpoint, event, sc) -> {
            clipControlUI.setMayHaveShared(
                    StClipControl.shareAndroidIntent(clipControlUI.getClipPojo()));
            return 0;
        });
        // Position
        moreButton.getLayout().x(Lay.x(14, 0, shareOptionsLabel))
                .y(Lay.y(6, ClipControlUI.PADDING_SMALL, shareOptionsLabel))
                .w(SL.W.PERCENT, ClipControlUI.PADDING_SMALL*2, shareOptionsLabel, .33f)
                .h(Lay.h(ClipControlUI.SIZE_BUTTON_SMALL_HEIGHT));
        addView(moreButton);
    }

    /**
     * Keeps hue and saturation and scales brightness (HSV value) to 80%, which scales each RGB
     * channel by about 0.8. For example, 0xff3b5998 becomes roughly 0xff2f4779. HSVToColor returns
     * a fully opaque color, so any input alpha is dropped.
     */
    private static int colorDarken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= .80f;
        return Color.HSVToColor(hsv);
    }

    /**
     * Grey caption placed one PADDING below separatorLine, so it must be created after
     * addSeparatorLine.
     */
    private void addShareOptionsLabel() {
        this.shareOptionsLabel = new SleekViewText(true, false, false, getNextTouchPrio());
        this.shareOptionsLabel.setTextString(AppResources.getString(R.string.clips_or_share_clip_on))
                .setTextColor(0xff999999)
                .setTextSize(ClipControlUI.SIZE_LABEL_TEXT)
                .setTextLineHeight(ClipControlUI.SIZE_LABEL_TEXT)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        // Position
        shareOptionsLabel.getLayout().x(Lay.x(13, ClipControlUI.PADDING, clipControlUI.getBoxAreaInputs()))
                .y(Lay.y(6, ClipControlUI.PADDING, separatorLine))
                .w(Lay.w(9, ClipControlUI.PADDING*2, clipControlUI.getBoxAreaInputs()))
                .h(Lay.h(ClipControlUI.SIZE_LABEL_TEXT));
        addView(shareOptionsLabel);
    }

    /**
     * A one-dip line spanning the full input-box width, with no side padding, placed PADDING below
     * the Share button.
     */
    private void addSeparatorLine() {
        separatorLine = new SleekColorArea(0xffcccccc, true, true, false, false, getNextTouchPrio());
        // Position
        separatorLine.getLayout().x(Lay.x(13, 0, clipControlUI.getBoxAreaInputs()))
                .y(Lay.y(6, ClipControlUI.PADDING, shareButton))
                .w(Lay.w(9, 0, clipControlUI.getBoxAreaInputs()))
                .h(Lay.h(StMainStyle.DIP_1));
        addView(separatorLine);
    }

    /**
     * Creates a rounded dark frame below the email frame, then places the native edit text inside
     * it, inset by SIZE_EDITTEXT_FRAME on every side.
     */
    private void addDescEditText() {
        // Area frame
        descEditTextFrame = new SleekColorArea(0xff131d2d, true, true, false, false, getNextTouchPrio());
        descEditTextFrame.setRounded(true, StMainStyle.DIP_2);
        // Position
        descEditTextFrame.getLayout().x(Lay.x(13, ClipControlUI.PADDING, clipControlUI.getBoxAreaInputs()))
                .y(Lay.y(6, ClipControlUI.PADDING, this.emailAutoTextViewFrame))
                .w(Lay.w(9, ClipControlUI.PADDING*2, clipControlUI.getBoxAreaInputs()))
                .h(Lay.h(ClipControlUI.SIZE_SHARE_EDITTEXT));
        descEditTextFrame.setColor(0xff131d2d);
        addView(descEditTextFrame);

        // Content
        descEditText = new SleekNativeEditText(AppActivity.get(), true, true, false, getNextTouchPrio());
        descEditText.getEditText().setHint(R.string.clips_add_description);
        descEditText.getEditText().setHintTextColor(0xffb8b8b8);

        descEditText.getEditText().setBackgroundColor(0xff131d2d);
        // Top gravity keeps multi-line text starting at the top of the tall field rather than
        // centred vertically.
        descEditText.getEditText().setGravity(Gravity.TOP);
        descEditText.getEditText().setTextColor(0xffffffff);
        StEditText.setInputTypeNormal(descEditText.getEditText(), true);
        descEditText.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, ClipControlUI.SIZE_EDITTEXT_TEXT);
        descEditText.getEditText().setTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR);
        descEditText.getEditText().setPadding(StMainStyle.DIP_8, StMainStyle.DIP_8, StMainStyle.DIP_8, StMainStyle.DIP_8);
        // Pre-fills the field with the description set in the constructor, when a clip exists.
        if (clipControlUI.getClipPojo() != null) {
            descEditText.getEditText().setText( clipControlUI.getClipPojo().valDescription() );
        }
        // The native view's bounds are refreshed on every focus change. When focus moves straight
        // to the email field, the handler returns early so the owner does not animate the UI back
        // between the two fields. No animation runs before this panel is attached to its parent.
        descEditText.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            descEditText.refreshNativeBounds();

            if (!hasFocus && emailAutoTextView.getWrappedView().hasFocus()) {
                return;
            }

            if (addedToParent) {
                clipControlUI.animateUI(hasFocus, descEditText);
            }
        });

        descEditText.getLayout().x(Lay.x(13, ClipControlUI.SIZE_EDITTEXT_FRAME, descEditTextFrame))
                .y(Lay.y(15, ClipControlUI.SIZE_EDITTEXT_FRAME, descEditTextFrame))
                .w(Lay.w(9, ClipControlUI.SIZE_EDITTEXT_FRAME*2, descEditTextFrame))
                .h(Lay.h(9, ClipControlUI.SIZE_EDITTEXT_FRAME*2, descEditTextFrame));
        addView(descEditText);
    }

    /**
     * Builds the recipients field in the same frame-plus-native-view pattern as the description
     * field, plus an invisible overlay that flashes to flag a missing recipient.
     */
    private void addEmailAutoTextView() {
        // Area frame
        emailAutoTextViewFrame = new SleekColorArea(0xff131d2d, true, true, false, false, getNextTouchPrio());
        emailAutoTextViewFrame.setRounded(true, StMainStyle.DIP_2);
        // Position
        emailAutoTextViewFrame.getLayout().x(Lay.x(13, ClipControlUI.PADDING, clipControlUI.getBoxAreaInputs()))
                .y(Lay.y(6, ClipControlUI.PADDING, shareToLabel))
                .w(Lay.w(9, ClipControlUI.PADDING*2, clipControlUI.getBoxAreaInputs()))
                .h(Lay.h(ClipControlUI.SIZE_SHARE_EDITTEXT));
        addView(emailAutoTextViewFrame);


        // Content
        ContactsAutoCompleteTextView contactsTextview = new ContactsAutoCompleteTextView(AppActivity.get());
        contactsTextview.setHint(R.string.clips_share_to_placeholder);
        contactsTextview.setHintTextColor(0xffb8b8b8);
        contactsTextview.setBackgroundColor(0xffffffff);
        contactsTextview.setGravity(Gravity.TOP);
        contactsTextview.setTextColor(0xffffffff);
        contactsTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClipControlUI.SIZE_EDITTEXT_TEXT);
        contactsTextview.setTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR);
        contactsTextview.setPadding(StMainStyle.DIP_8, StMainStyle.DIP_8, StMainStyle.DIP_8, StMainStyle.DIP_8);
        // This later call wins, so the field's background matches the dark frame instead of the
        // white set above.
        contactsTextview.setBackgroundColor(0xff131d2d);
        this.emailAutoTextView = new SleekNativeWrappedView<>(AppActivity.get(), contactsTextview,
                true, true, false, getNextTouchPrio());

        // Mirrors the description field's listener: switching focus to the description field skips
        // the collapse animation.
        emailAutoTextView.getWrappedView().setOnFocusChangeListener((v, hasFocus) -> {
            emailAutoTextView.refreshNativeBounds();

            if (!hasFocus && descEditText.getEditText().hasFocus()) {
                return;
            }

            if (addedToParent) {
                clipControlUI.animateUI(hasFocus, emailAutoTextView);
            }
        });

        emailAutoTextView.getLayout().x(Lay.x(13, ClipControlUI.SIZE_EDITTEXT_FRAME, emailAutoTextViewFrame))
                .y(Lay.y(15, ClipControlUI.SIZE_EDITTEXT_FRAME, emailAutoTextViewFrame))
                .w(Lay.w(9, ClipControlUI.SIZE_EDITTEXT_FRAME*2, emailAutoTextViewFrame))
                .h(Lay.h(9, ClipControlUI.SIZE_EDITTEXT_FRAME*2, emailAutoTextViewFrame));
        addView(emailAutoTextView);

        // Error area email
        this.errorAreaEmail = new SleekColorArea(0x00ff0000, true, true, false, false, getNextTouchPrio());
        this.errorAreaEmail.setRounded(true, StMainStyle.DIP_2);
        this.errorAreaEmail.getLayout().x(SL.X.PARENT_LEFT, 0, emailAutoTextViewFrame)
                .y(SL.Y.PARENT_TOP, 0, emailAutoTextViewFrame)
                .w(SL.W.MATCH_PARENT, 0, emailAutoTextViewFrame)
                .h(SL.H.MATCH_PARENT, 0, emailAutoTextViewFrame);
        addView(this.errorAreaEmail);
    }

    /**
     * Top-most element, placed PADDING inside the top of the owner's input box. Every other view
     * hangs from it, directly or indirectly.
     */
    private void addShareToLabel() {
        shareToLabel = new SleekViewText(true, false, false, getNextTouchPrio());
        shareToLabel.setTextString(AppResources.getString(R.string.clips_share_this_clip_to))
                .setTextColor(0xffffffff)
                .setTextSize(ClipControlUI.SIZE_LABEL_TEXT)
                .setTextLineHeight(ClipControlUI.SIZE_LABEL_TEXT)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        // Position
        shareToLabel.getLayout().x(Lay.x(13, ClipControlUI.PADDING, clipControlUI.getBoxAreaInputs()))
                .y(Lay.y(15, ClipControlUI.PADDING, clipControlUI.getBoxAreaInputs()))
                .w(Lay.w(9, ClipControlUI.PADDING*2, clipControlUI.getBoxAreaInputs()))
                .h(Lay.h(ClipControlUI.SIZE_LABEL_TEXT));
        addView(shareToLabel);
    }

    /**
     * Checks run in order: no recipients, offline, then a missing clip. Each failure stops the
     * share and shows a message or flash. Once the request is sent, the dialog closes without
     * waiting for the response. A failed response later shows a toast, and success shows nothing
     * further.
     */
    private void buttonActionShare() {
        if (isShareEmailIllegal()) {
            return;
        }

        Set<String> shareEmails = this.emailAutoTextView.getWrappedView().getEmails();

        if (shareEmails.isEmpty()) {
            Ton.get().showToast(AppResources.getString(R.string.clips_share_contact_missing),
                    true, false);
            return;
        }
        if (!Ton.get().isOnline()) {
            Ton.get().showToast(AppResources.getString(R.string.general_failed_api_call_offline),
                    true, false);
            return;
        }

        if (clipControlUI.getClipPojo() == null) {
            Ton.get().displayAlert(AppResources.getString(R.string.general_unexpected_error));
            return;
        }

        // Share through API request
        ClipOperationParam param = new ClipOperationParam();
        param.setClipId( clipControlUI.getClipPojo().valId() );
        param.setEmailsToShare(shareEmails);
        // The comment is sent only when the description field holds text; an empty field leaves it
        // unset on the request.
        if (!TextUtils.isEmpty( this.descEditText.getEditText().getText()  )) {
            param.setComment( this.descEditText.getEditText().getText().toString() );
        }
        StDataStore.eventSend(ClipDataStore.class,
                new DataStoreOperation(true, 20, param),
                result -> {
                    if ( result.operation.isFailed() ) {
                        Ton.get().showFailedApiCallToast();
                    }
                });

        // UI stuff
        clipControlUI.setClickedSave(true);
        clipControlUI.dismissDialog();
        clipControlUI.showClipToast();
        StSegment.track("Share using Email");
    }

    /**
     * Returns true when the email field yields no addresses, and flashes the red overlay. Alpha
     * fades from its current value to 200 over 100 ms. The completion callback then starts a
     * second fade back to 0 over 500 ms, so repeated taps restart from whatever alpha is showing.
     */
    private boolean isShareEmailIllegal() {
        if (this.emailAutoTextView.getWrappedView().getEmails().isEmpty()) {
            errorAreaEmail.setSleekAnimView(
                new SAVfade(errorAreaEmail.getPaint().getAlpha(), 200,
                        100L, errorAreaEmail.getPaint(),
                        (sleek, c, sc) -> {
                            errorAreaEmail.setSleekAnimView(
                                    new SAVfade(errorAreaEmail.getPaint().getAlpha(), 0, 500L, errorAreaEmail.getPaint(), ISleekDrawView.NO_DRAW) );
                        } ));
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Share sits PADDING below the description frame. Cancel is aligned to the Share button's top
     * and offset from it by PADDING.
     */
    private void addShareAndCancelButtons() {
        // Share
        shareButton = new SleekViewButtonText(true, true, false,
                getNextTouchPrio(), AppResources.getString(R.string.general_share), 0xffffffff, ClipControlUI.SIZE_BUTTON_TEXT,
                StMainStyle.FONT_STORYTEL_EUCLID_REGULAR, 0xff07bf7d, 0xff07bf7d,
                StMainStyle.DIP_2, null);
        // Runs the whole validation-and-send flow in buttonActionShare.
        shareButton.setClickActionRun((sleek, touchpoint, event, sc) -> {
            buttonActionShare();
            return 0;
        });
        // Position
        shareButton.getLayout().x(Lay.x(14, ClipControlUI.PADDING, clipControlUI.getBoxAreaInputs()))
                .y(Lay.y(6, ClipControlUI.PADDING, descEditTextFrame))
                .w(Lay.w(ClipControlUI.SIZE_BUTTON_WIDTH))
                .h(Lay.h(ClipControlUI.SIZE_BUTTON_HEIGHT));
        addView(shareButton);

        // Cancel
        SleekViewButtonText cancelButton = new SleekViewButtonText(true, true, false,
                getNextTouchPrio(), AppResources.getString(R.string.general_cancel), 0xffffffff, ClipControlUI.SIZE_BUTTON_TEXT,
                StMainStyle.FONT_STORYTEL_EUCLID_REGULAR, 0xff1c2737, 0xff1c2737,
                StMainStyle.DIP_2, PaintUtils.INSTANCE.getButtonBorderPaint(0xffffffff) );
        // Sets the cancel flag before dismissing, so the owner sees it when the dialog closes;
        // nothing is sent.
        cancelButton.setClickActionRun((sleek, touchpoint, event, sc) -> {
            clipControlUI.setClickedCancel(true);
            clipControlUI.dismissDialog();
            return 0;
        });
        // Position
        cancelButton.getLayout().x(Lay.x(2, ClipControlUI.PADDING, shareButton))
                .y(Lay.y(15, 0, shareButton))
                .w(Lay.w(ClipControlUI.SIZE_BUTTON_WIDTH))
                .h(Lay.h(ClipControlUI.SIZE_BUTTON_HEIGHT));
        addView(cancelButton);
    }

}
