/*
 * Builds a form for creating or editing a regular profile: a name field, an email label and field,
 * an age-and-gender header, a numeric age field beside a gender toggle, and a rounded button with
 * a text label on it. Only the name decides validity. A watcher keeps validFields and the button
 * color in step with whether the name is empty. Tapping the button shakes the name field while the
 * form is invalid. Otherwise it sends a snapshot BizProfile built from all four inputs to the
 * ProfileDialog, through editProfile or createProfile depending on whether an existing profile was
 * passed, with a callback that clears every input. An existing profile is loaded into the fields
 * at the end of the constructor.
 */
package com.soldador.ui.profile;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.soldador.biz.SoldadorBiz;
import com.soldador.biz.profile.BizProfile;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.animation.SAVtransX;
import com.soldador.lib.sleek.base.SleekBase;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.androidui.SleekNativeEditText;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.main.R;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.compat.CompatScreen;
import com.soldador.support.sleekcanvas.statik.StSleekNativeEditText;
import com.soldador.support.view.StEditText;
import com.soldador.ui.main.StMainStyle;

import java.util.Locale;

public class ProfileUpsertRegularUI extends SleekBaseComposite {
    /**
     * The profile being edited, or null when creating. It decides the button text, which dialog
     * method is called and the id of the built profile.
     */
    private BizProfile mExistingProfile;

    private SleekNativeEditText nameField;
    private SleekNativeEditText emailField;
    private SleekNativeEditText ageField;
    private ProfileGenderToggle genderToggle;
    private SleekColorArea      mDoneArea;

    /**
     * Checked by the click handler and by both save methods. Only the name watcher and the prefill
     * step change it.
     */
    private boolean validFields = false;

    public ProfileUpsertRegularUI(ProfileDialog parentDialog, Sleek parentSleek, BizProfile existingProfile) {
        super(false, 0);

        mExistingProfile = existingProfile;

        setLoadOnAdd(true);
        setCalcBoundsOnResize(true);

        int startMargin;
        int spacing;
        int nameFieldHeight;
        // Tablets get a larger margin and taller fields. The spacing is DIP_20 either way.
        if(CompatScreen.isDeviceTablet(AppActivity.get())) {
            startMargin = StMainStyle.DIP_40;
            spacing = StMainStyle.DIP_20;
            nameFieldHeight = StMainStyle.DIP_60;
        }
        else {
            startMargin = StMainStyle.DIP_30;
            spacing = StMainStyle.DIP_20;
            nameFieldHeight = StMainStyle.DIP_50;
        }

        // The label rows in this form are DIP_60 tall.
        int tinyTextHeight = StMainStyle.DIP_60;

        // - Name

        nameField = StSleekNativeEditText.create(
                true,
                0,
                AppResources.getString(R.string.profiles_name_required_placeholder),
                -6579301,
                -1052689,
                null,
                -13290176,
                StMainStyle.DIP_15,
                StMainStyle.DIP_20,
                StMainStyle.ROBOTO,
                false,
                false,
                () -> emailField.requestFocus()
        );

        // The watcher calls mDoneArea, which is created further down. It only runs when text
        // changes, so the name field must get no text before the button exists.
        nameField.getEditText().addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence pCharSequence, int pI, int pI1, int pI2) {}
            @Override public void onTextChanged(CharSequence pCharSequence, int pI, int pI1, int pI2) {}
            @Override public void afterTextChanged(Editable pEditable) {
                // Only an empty name blocks saving. Email and age may be left empty, and a name of
                // one space already counts as valid.
                if(TextUtils.isEmpty(nameField.getEditText().getText())) {
                    validFields = false;
                    mDoneArea.setColor(-1973791);
                }
                else {
                    validFields = true;
                    mDoneArea.setColor(-11615093);
                }
            }
        });

        nameField.getLayout()
                .x(SL.X.ABSOLUTE, startMargin, null)
                .y(SL.Y.ABSOLUTE, startMargin, null)
                .w(SL.W.MATCH_PARENT, startMargin + startMargin, parentSleek)
                .h(SL.H.ABSOLUTE, nameFieldHeight, null);

        addSleek(nameField);

        // - Email Label
        SleekViewText tinyEmailLabel = new SleekViewText(true, false, false, 0);
        tinyEmailLabel
                .setTextString(AppResources.getString(R.string.profiles_email_description_label))
                .setTextColor(-13290176)
                .setTextSize(StMainStyle.DIP_17)
                .setTextLineHeight(StMainStyle.DIP_17)
                .setTextTypeface(StMainStyle.ROBOTO)
                .setTextAlignInt(2)
                .setWrapHeight(true)
                .initText();

        tinyEmailLabel.getLayout()
                .x(SL.X.PARENT_LEFT, 0, nameField)
                .y(SL.Y.SOUTH_OF, startMargin, nameField)
                .w(SL.W.MATCH_PARENT, 0, nameField)
                .h(SL.H.ABSOLUTE, tinyTextHeight, null);

        addSleek(tinyEmailLabel);

        // - Email

        emailField = StSleekNativeEditText.create(
                true,
                0,
                AppResources.getString(R.string.login_email),
                -6579301,
                -1052689,
                null,
                -13290176,
                StMainStyle.DIP_15,
                StMainStyle.DIP_20,
                StMainStyle.ROBOTO,
                false,
                false,
                () -> ageField.requestFocus()
        );
        // The email field gets an email input type. Focus reaches it from the name field's action
        // and moves on to ageField from its own action. The age field's action does nothing.
        StEditText.setInputTypeEmail(emailField.getEditText());

        emailField.getLayout()
                .x(SL.X.PARENT_LEFT, 0, nameField)
                .y(SL.Y.SOUTH_OF, spacing, tinyEmailLabel)
                .w(SL.W.MATCH_PARENT, 0, nameField)
                .h(SL.H.ABSOLUTE, nameFieldHeight, null);

        addSleek(emailField);

        // - Age and Gender Header
        SleekViewText tinyGenderHeader = new SleekViewText(true, false, false, 0);
        tinyGenderHeader
                .setTextString(AppResources.getString(R.string.profiles_age_and_gender))
                .setTextColor(-13290176)
                .setTextSize(StMainStyle.DIP_17)
                .setTextLineHeight(StMainStyle.DIP_17)
                .setTextTypeface(StMainStyle.ROBOTO)
                .setTextAlignInt(2)
                .setWrapHeight(true)
                .initText();

        tinyGenderHeader.getLayout()
                .x(SL.X.PARENT_LEFT, 0, nameField)
                .y(SL.Y.SOUTH_OF, startMargin, emailField)
                .w(SL.W.MATCH_PARENT, 0, nameField)
                .h(SL.H.ABSOLUTE, tinyTextHeight, null);

        addSleek(tinyGenderHeader);

        // - Age

        ageField = StSleekNativeEditText.create(
                true,
                0,
                AppResources.getString(R.string.profiles_age),
                -6579301,
                -1052689,
                null,
                -13290176,
                StMainStyle.DIP_15,
                StMainStyle.DIP_20,
                StMainStyle.ROBOTO,
                false,
                true,
                () -> {}
        );
        // A numeric input type narrows what can be typed, but the text is still parsed through
        // parseAge, which turns bad input into null.
        StEditText.setInputTypeNumeric(ageField.getEditText());

        ageField.getLayout()
                .x(SL.X.PARENT_LEFT, 0, nameField)
                .y(SL.Y.SOUTH_OF, spacing, tinyGenderHeader)
                .w(SL.W.ABSOLUTE, StMainStyle.DIP_80, null)
                .h(SL.H.ABSOLUTE, nameFieldHeight, null);

        addSleek(ageField);

        // - Gender

        genderToggle = new ProfileGenderToggle();
        // The toggle is anchored to the right edge of the column. Its width offset is the age
        // field's width, DIP_80, plus one spacing.
        genderToggle.getLayout()
                .x(SL.X.PARENT_RIGHT, 0, nameField)
                .y(SL.Y.SOUTH_OF, spacing, tinyGenderHeader)
                .w(SL.W.MATCH_PARENT, StMainStyle.DIP_80 + spacing, nameField)
                .h(SL.H.ABSOLUTE, nameFieldHeight, null);

        addSleek(genderToggle);

        // - Done

        mDoneArea = new SleekColorArea(-1973791, true, true, true, false, 0);
        mDoneArea.setRounded(true, (int) (nameFieldHeight / 2f));
        // The first two actions fade the paint alpha from its current value to 150 and back to
        // 255, and the third submits. Each fade starts from getAlpha(), so it continues from where
        // an earlier fade stopped.
        mDoneArea.getTouchHandler().setClickAction(
                () -> {
                    mDoneArea.setSleekAnimView(new SAVfade(
                            mDoneArea.getPaint().getAlpha(),
                            150,
                            StMainStyle.ANIM_ANDROID_SHORT,
                            mDoneArea.getPaint(),
                            ISleekDrawView.NO_DRAW
                    ));
                },
                () -> {
                    mDoneArea.setSleekAnimView(new SAVfade(
                            mDoneArea.getPaint().getAlpha(),
                            255,
                            StMainStyle.ANIM_ANDROID_SHORT,
                            mDoneArea.getPaint(),
                            ISleekDrawView.NO_DRAW
                    ));
                },
                () -> {
                    // An invalid form never reaches the dialog. When a profile was passed in it is
                    // edited, and otherwise a new one is created.
                    if(validFields) {
                        if(mExistingProfile != null) {
                            editProfile(parentDialog);
                        }
                        else {
                            createProfile(parentDialog);
                        }
                    }
                    else {
                        // startMargin is given as the resting x because it is the x the name field
                        // was laid out at.
                        execShakeAnimation(startMargin, nameField);
                    }
                }
        );

        // The button height is a fixed DIP_50 on every device, while its corner radius above
        // follows nameFieldHeight.
        mDoneArea.getLayout()
                .x(SL.X.POS_CENTER, 0, nameField)
                .y(SL.Y.SOUTH_OF, startMargin, genderToggle)
                .w(SL.W.MATCH_PARENT, StMainStyle.DIP_80, nameField)
                .h(SL.H.ABSOLUTE, StMainStyle.DIP_50, null);
        addSleek(mDoneArea);

        // - Done text

        String buttonTxt;
        if(mExistingProfile != null) {
            buttonTxt = AppResources.getString(R.string.profiles_save_profile);
        }
        else {
            buttonTxt = AppResources.getString(R.string.profiles_create_profile);
        }

        SleekViewText doneTxt = new SleekViewText(true, false, false, 0);
        doneTxt
                .setTextString(buttonTxt.toUpperCase(Locale.ENGLISH))
                .setTextColor(Color.WHITE)
                .setTextSize(StMainStyle.DIP_15)
                .setTextLineHeight(StMainStyle.DIP_15)
                .setTextTypeface(StMainStyle.ROBOTO_BOLD)
                .setTextAlignInt(2)
                .initText();

        doneTxt.getLayout()
                .x(SL.X.PARENT_LEFT, 0, mDoneArea)
                .y(SL.Y.PARENT_TOP, 0, mDoneArea)
                .w(SL.W.MATCH_PARENT, 0, mDoneArea)
                .h(SL.H.MATCH_PARENT, 0, mDoneArea);
        addSleek(doneTxt);

        // This step runs last because setText fires the name watcher, which needs mDoneArea.
        // validFields and the color are then set directly, whatever the watcher decided.
        if(mExistingProfile != null) {
            nameField.getEditText().setText(mExistingProfile.getProfileName());
            emailField.getEditText().setText(mExistingProfile.getProfileEmail());
            // Without the null check, String.valueOf would turn a null age into the literal text
            // "null" in the field.
            if(mExistingProfile.getProfileAge() != null) ageField.getEditText().setText(String.valueOf(mExistingProfile.getProfileAge()));
            genderToggle.setGender(mExistingProfile.getProfileGender());
            validFields = true;
            mDoneArea.setColor(-11615093);
        }
    }

    /**
     * Returns early if the form is invalid. It passes false as the first argument, as
     * createProfile does here, with a callback that empties name, email and age and sets the
     * gender to null.
     */
    private void editProfile(ProfileDialog pDialog) {
        if(!validFields) return;
        pDialog.editProfile(false, getBizProfileFromFields(), () -> {
            nameField.getEditText().setText("");
            emailField.getEditText().setText("");
            ageField.getEditText().setText("");
            genderToggle.setGender(null);
        });
    }

    private void createProfile(ProfileDialog pDialog) {
        if(!validFields) return;
        // Creation stops with an alert once seven or more profiles exist. For example, with 7
        // stored profiles size() is 7, so the alert shows and the dialog is never called.
        // editProfile has no such limit.
        if(SoldadorBiz.getProfileHandler().getProfiles().size() >= 7) {
            Ton.get().displayAlert(AppResources.getString(R.string.profiles_error_create_over_maximum));
            return;
        }
        pDialog.createProfile(false, getBizProfileFromFields(), () -> {
            nameField.getEditText().setText("");
            emailField.getEditText().setText("");
            ageField.getEditText().setText("");
            genderToggle.setGender(null);
        });
   }

    /**
     * All four inputs are read once into final locals, so the returned object is a snapshot.
     * Clearing the fields in the reset callback afterwards does not change it.
     */
    private BizProfile getBizProfileFromFields() {
        final String profileName = nameField.getEditText().getText().toString();
        // An empty email or age becomes null, not "" or 0. Age text that is not a valid int, for
        // example a value beyond the int range, also becomes null.
        final String profileEmail = !TextUtils.isEmpty(emailField.getEditText().getText()) ? emailField.getEditText().getText().toString() : null;
        final Integer profileAge = !TextUtils.isEmpty(ageField.getEditText().getText()) ? parseAge(ageField.getEditText().getText().toString()) : null;
        // The gender is whatever the toggle reports and can be null, for example after
        // setGender(null) in the reset callback.
        final Integer profileGender = genderToggle.getGender();
        return new BizProfile() {
            @Override public int getProfileId() {
                // A new profile carries id 0, and an edit keeps the existing id.
                return mExistingProfile != null ? mExistingProfile.getProfileId() : 0;
            }

            @Override public Boolean isProfileForKids() {
                return false;
            }

            @Override public String getProfileName() {
                return profileName;
            }

            @Override public String getProfileEmail() {
                return profileEmail;
            }

            @Override public Integer getProfileAge()   {
                return profileAge;
            }

            @Override public Integer getProfileGender() {
                return profileGender;
            }

            @Override public String getProfileAvatarUrl() {
                // This form never collects an avatar, so the URL is always null.
                return null;
            }
        };
    }

    /**
     * Integer.valueOf throws NumberFormatException on anything that is not a plain decimal int,
     * for example "12a". That case is returned as null, so it never reaches the click handler as
     * an exception.
     */
    private static Integer parseAge(String pText) {
        try {
            return Integer.valueOf(pText);
        }
        catch(NumberFormatException e) {
            return null;
        }
    }

    /**
     * Four chained horizontal moves of DIP_10 each, with each step set up from the callback given
     * to the one before it and reading the x at that moment. With p = startMargin the path is p,
     * then p - DIP_10, then p, then p + DIP_10, then p, so the field ends at its laid-out x.
     */
    private static void execShakeAnimation(final int pOriginalPos, final SleekBase pBase) {
        pBase.setSleekAnimView(new SAVtransX(pOriginalPos, pOriginalPos - StMainStyle.DIP_10, 25, (sleek, canvas, sleekCanvasInfo) ->
                pBase.setSleekAnimView(new SAVtransX(pBase.getSleekX(), pBase.getSleekX() + StMainStyle.DIP_10, 25, (sleek1, canvas1, sleekCanvasInfo1) ->
                        pBase.setSleekAnimView(new SAVtransX(pBase.getSleekX(), pBase.getSleekX() + StMainStyle.DIP_10, 25, (sleek2, canvas2, sleekCanvasInfo2) ->
                                pBase.setSleekAnimView(new SAVtransX(pBase.getSleekX(), pBase.getSleekX() - StMainStyle.DIP_10, 25, (sleek3, canvas3, sleekCanvasInfo3) -> {}))))))));
    }
}
