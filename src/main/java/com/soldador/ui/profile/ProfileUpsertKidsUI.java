/*
 * Builds a form for creating or editing a kids profile: a name field, an age label, an age
 * selector and a rounded button with a text label on it. A watcher on the name field keeps
 * validFields and the button color in step, so a non-empty name makes the form valid. Tapping the
 * button shakes the name field while the form is invalid. Otherwise it sends a snapshot BizProfile
 * to the ProfileDialog, through editProfile when an existing profile was passed and createProfile
 * when not, with a callback that clears both inputs. When an existing profile is given, its name
 * and age are loaded last and the form starts valid.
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
import com.soldador.ui.main.StMainStyle;

import java.util.Locale;

public class ProfileUpsertKidsUI extends SleekBaseComposite {
    /**
     * The profile being edited, or null when creating. It picks the button text, which dialog
     * method is called and the id of the built profile.
     */
    private BizProfile mExistingProfile;

    private SleekNativeEditText    nameField;
    private ProfileKidsAgeSelector ageSelector;
    private SleekColorArea         mDoneArea;

    /**
     * Read by the click handler and by both save methods before anything reaches the dialog. Only
     * the name watcher and the prefill step change it.
     */
    private boolean validFields = false;

    public ProfileUpsertKidsUI(ProfileDialog parentDialog, Sleek parentSleek, BizProfile existingProfile) {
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

        int tinyTextHeight = StMainStyle.DIP_40;
        int buttonHeight = StMainStyle.DIP_50;

        // - Name

        nameField = StSleekNativeEditText.create(
                true,
                0,
                AppResources.getString(R.string.profiles_kids_name),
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

        // This watcher uses mDoneArea, which is only assigned further down. It runs on text
        // changes, so no text may be set on the name field before the button exists.
        nameField.getEditText().addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence pCharSequence, int pI, int pI1, int pI2) {}
            @Override public void onTextChanged(CharSequence pCharSequence, int pI, int pI1, int pI2) {}
            @Override public void afterTextChanged(Editable pEditable) {
                // Only emptiness is checked, so any non-empty name, even a single space, makes the
                // form valid and gives the button the valid color. Clearing the name puts the
                // button back to the color it was created with.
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

        // The later rows take their x, width or y from nameField, so it anchors the whole column.
        nameField.getLayout()
                .x(SL.X.ABSOLUTE, startMargin, null)
                .y(SL.Y.ABSOLUTE, startMargin, null)
                .w(SL.W.MATCH_PARENT, startMargin + startMargin, parentSleek)
                .h(SL.H.ABSOLUTE, nameFieldHeight, null);

        addSleek(nameField);

        // - Age
        SleekViewText ageLabel = new SleekViewText(true, false, false, 0);
        ageLabel
                .setTextString(AppResources.getString(R.string.profiles_kids_age))
                .setTextColor(-13290176)
                .setTextSize(StMainStyle.DIP_17)
                .setTextLineHeight(StMainStyle.DIP_17)
                .setTextTypeface(StMainStyle.ROBOTO)
                .setTextAlignInt(2)
                .setWrapHeight(true)
                .initText();

        ageLabel.getLayout()
                .x(SL.X.PARENT_LEFT, 0, nameField)
                .y(SL.Y.SOUTH_OF, startMargin, nameField)
                .w(SL.W.MATCH_PARENT, 0, nameField)
                .h(SL.H.ABSOLUTE, tinyTextHeight, null);

        addSleek(ageLabel);

        ageSelector = new ProfileKidsAgeSelector();
        // The selector is twice the name field height plus DIP_2, for example DIP_50 + DIP_50 +
        // DIP_2 on a phone.
        ageSelector.getLayout()
                .x(SL.X.PARENT_LEFT, 0, nameField)
                .y(SL.Y.SOUTH_OF, spacing, ageLabel)
                .w(SL.W.MATCH_PARENT, 0, nameField)
                .h(SL.H.ABSOLUTE,
                        nameFieldHeight + nameFieldHeight + StMainStyle.DIP_2, null);
        addSleek(ageSelector);

        // - Done

        mDoneArea = new SleekColorArea(-1973791, true, true, true, false, 0);
        // The corner radius is half of nameFieldHeight, cut to an int. It does not come from
        // buttonHeight.
        mDoneArea.setRounded(true, (int) (nameFieldHeight / 2f));
        // The first two actions fade the paint alpha from its current value to 150 and back to
        // 255, and the third submits. Each fade starts from getAlpha(), so it begins wherever an
        // earlier fade left off.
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
                    // An invalid form never reaches the dialog. When a profile was passed in the
                    // form edits it, and otherwise it creates a new one.
                    if(validFields) {
                        if(mExistingProfile != null) {
                            editProfile(parentDialog);
                        }
                        else {
                            createProfile(parentDialog);
                        }
                    }
                    else {
                        // startMargin is given as the resting x because that is the x the name
                        // field was laid out at.
                        execShakeAnimation(startMargin, nameField);
                    }
                }
        );

        mDoneArea.getLayout()
                .x(SL.X.POS_CENTER, 0, nameField)
                .y(SL.Y.SOUTH_OF, startMargin, ageSelector)
                .w(SL.W.MATCH_PARENT, StMainStyle.DIP_80, nameField)
                .h(SL.H.ABSOLUTE, buttonHeight, null);
        // On phones y is set a second time, widening the gap above the button to startMargin +
        // spacing, which is DIP_30 + DIP_20.
        if(!CompatScreen.isDeviceTablet(AppActivity.get())) {
            mDoneArea.getLayout().y(SL.Y.SOUTH_OF, startMargin + spacing, ageSelector);
        }
        addSleek(mDoneArea);

        // - Done text

        String buttonTxt;
        // The button reads as save when editing and as create otherwise.
        if(mExistingProfile != null) {
            buttonTxt = AppResources.getString(R.string.profiles_save_profile);
        }
        else {
            buttonTxt = AppResources.getString(R.string.profiles_create_profile);
        }

        SleekViewText doneTxt = new SleekViewText(true, false, false, 0);
        // Uppercasing uses Locale.ENGLISH, so the result does not change with the device locale.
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

        // Prefilling comes last because setText fires the name watcher, which needs mDoneArea.
        // validFields and the color are then set directly, whatever the watcher decided.
        if(mExistingProfile != null) {
            nameField.getEditText().setText(mExistingProfile.getProfileName());
            ageSelector.setAge(mExistingProfile.getProfileAge());
            validFields = true;
            mDoneArea.setColor(-11615093);
        }
    }

    /**
     * Returns early if the form is invalid. It passes true as the first argument, as createProfile
     * does here, along with a callback that empties the name and clears the age.
     */
    private void editProfile(ProfileDialog pDialog) {
        if(!validFields) return;
        pDialog.editProfile(true, getBizProfileKidsFromFields(), () -> {
            nameField.getEditText().setText("");
            ageSelector.setAge(null);
        });
    }

    private void createProfile(ProfileDialog pDialog) {
        if(!validFields) return;
        // Creation stops with an alert once seven or more profiles exist. For example, with 7
        // stored profiles size() is 7 and the dialog is never called. editProfile has no such
        // limit.
        if(SoldadorBiz.getProfileHandler().getProfiles().size() >= 7) {
            Ton.get().displayAlert(AppResources.getString(R.string.profiles_error_create_over_maximum));
            return;
        }
        pDialog.createProfile(true, getBizProfileKidsFromFields(), () -> {
            nameField.getEditText().setText("");
            ageSelector.setAge(null);
        });
    }

    /**
     * Name and age are read once into final locals, so the returned object is a snapshot. The
     * reset callback clearing the fields later does not change it.
     */
    private BizProfile getBizProfileKidsFromFields() {
        final String profileName = nameField.getEditText().getText().toString();
        final Integer profileAge = ageSelector.getAge();
        return new BizProfile() {
            @Override public int getProfileId() {
                // A new profile carries id 0, and an edit keeps the existing id.
                return mExistingProfile != null ? mExistingProfile.getProfileId() : 0;
            }

            @Override public Boolean isProfileForKids() {
                return true;
            }

            @Override public String getProfileName() {
                return profileName;
            }

            // This form never collects email, gender or avatar, so those always come back null.
            @Override public String getProfileEmail() {
                return null;
            }

            @Override public Integer getProfileAge()   {
                return profileAge;
            }

            @Override public Integer getProfileGender() {
                return null;
            }

            @Override public String getProfileAvatarUrl() {
                return null;
            }
        };
    }

    /**
     * Four chained horizontal moves of DIP_10 each, with each step set up from the callback given
     * to the one before it and starting from the x read at that moment. With p = startMargin the
     * path is p, then p - DIP_10, then p, then p + DIP_10, then p, so the field ends where it was
     * laid out.
     */
    private static void execShakeAnimation(final int pOriginalPos, final SleekBase pBase) {
        pBase.setSleekAnimView(new SAVtransX(pOriginalPos, pOriginalPos - StMainStyle.DIP_10, 25, (sleek, canvas, sleekCanvasInfo) ->
                pBase.setSleekAnimView(new SAVtransX(pBase.getSleekX(), pBase.getSleekX() + StMainStyle.DIP_10, 25, (sleek1, canvas1, sleekCanvasInfo1) ->
                        pBase.setSleekAnimView(new SAVtransX(pBase.getSleekX(), pBase.getSleekX() + StMainStyle.DIP_10, 25, (sleek2, canvas2, sleekCanvasInfo2) ->
                                pBase.setSleekAnimView(new SAVtransX(pBase.getSleekX(), pBase.getSleekX() - StMainStyle.DIP_10, 25, (sleek3, canvas3, sleekCanvasInfo3) -> {}))))))));
    }
}
