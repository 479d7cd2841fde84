/*
 * Builds and runs the settings dialog. createAndShow chooses the phone or tablet presentation.
 * onCreateView inflates the layout and fills its rows from the active profile, the guest state,
 * the subscription and the kids-lock state. Clicks go either through the shared onClick switch or
 * through inline listeners. Guests get sign-in and create-account rows that open the
 * authentication dialog, while signed-in users get a sign-out row behind a confirm dialog. The
 * parental-control row and its switch both open the kids password dialog, whose callback redraws
 * the lock icon and switch from the stored password state.
 */
package com.soldador.ui.settings;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.soldador.biz.SoldadorBiz;
import com.soldador.biz.profile.BizProfile;
import com.soldador.global.stpo.Ton;
import com.soldador.main.DashboardActivity;
import com.soldador.main.R;
import com.soldador.statik.SoldadorGuest;
import com.soldador.statik.SoldadorKids;
import com.soldador.statik.SoldadorSubscription;
import com.soldador.statik.SoldadorUser;
import com.soldador.support.app.AppContext;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.compat.CompatScreen;
import com.soldador.support.fresco.FrescoDraweeView;
import com.soldador.support.pillar.PillarDialogContainer;
import com.soldador.ui.user.UserAuthenticateDialog;

/*
 * Settings
 */

public class SettingsFragment extends PillarDialogContainer implements View.OnClickListener {

    /**
     * Root of the inflated layout; setContent, setToolBar and updateKidsLockIcon all look up their
     * rows inside it, so onCreateView must set it before any of them run.
     */
    private View mRoot;
    /**
     * Taken from getActivity in onCreateView; only setToolBar reads it, for the tablet check.
     */
    private Context mContext;

    /**
     * Static entry point: builds a new instance, adds vertical enter and exit animations only on
     * non-tablet devices, then shows it.
     */
    public static void createAndShow() {
        // Create
        SettingsFragment settings = new SettingsFragment();

        // Set animations
        if (!CompatScreen.isDeviceTablet(AppContext.get())) {
            settings.setShowDismissAnimations(R.anim.enter_vertical, R.anim.exit_vertical);
        }

        // Show
        settings.show();
    }

    @Override
    protected int dialogThemeResource() {
        // Tablets get the plain light dialog theme and phones the fullscreen one; this pairs with
        // setToolBar, which hides the toolbar on tablets.
        if (CompatScreen.isDeviceTablet(AppContext.get())) {
            return R.style.Soldador_Dialog_Light;
        }
        return R.style.Soldador_Dialog_Fullscreen_Light;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Context
        mContext = getActivity();

        // Inflate
        mRoot = inflater.inflate(R.layout.fragment_settings, container, false);

        // Setup views
        setToolBar();
        // Reads mRoot, so it must follow the inflate above.
        setContent();

        return mRoot;
    }

    private void setToolBar() {
        Toolbar tootbar = (Toolbar) mRoot.findViewById(R.id.settings_toolbar);
        // On tablets the toolbar is set to GONE; on phones it gets a back icon whose click
        // dismisses the dialog through goBack.
        if (CompatScreen.isDeviceTablet(mContext)) {
            tootbar.setVisibility(View.GONE);
        } else {
            tootbar.setNavigationIcon(R.drawable.kids_tobar_back_off);
            tootbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
    }

    private void goBack() {
        dismiss();
    }

    private void setContent() {
        // Hide profile section if no profile name available
        View profileLy = mRoot.findViewById(R.id.setting_profile);
        // All three stay null when there is no active profile, so the isEmpty check below hides
        // the whole profile row.
        String name = null;
        String avatar = null;
        String email = null;
        BizProfile bizProfile = SoldadorBiz.getProfileHandler().getActiveProfile();
        if (bizProfile != null) {
            name = bizProfile.getProfileName();
            avatar = bizProfile.getProfileAvatarUrl();
            email = bizProfile.getProfileEmail();
        }
        // With a name, the second line is filled only when the profile email is non-empty, but its
        // text is the guest label for guest ids or the email from SoldadorUser, not the profile
        // email itself; the avatar is loaded only when non-null.
        if (TextUtils.isEmpty(name)) {
            profileLy.setVisibility(View.GONE);
        } else {
            // Text
            ((TextView) profileLy.findViewById(R.id.setting_text)).setText(name);

            // Email
            if (!TextUtils.isEmpty(email)) {
                // Guest ID
                if (SoldadorGuest.hasGuestId()) {
                    ((TextView) profileLy.findViewById(R.id.setting_email)).setText(
                            AppResources.getString(R.string.open_settings_guest_name)
                    );
                    // Else show email
                } else {
                    ((TextView) profileLy.findViewById(R.id.setting_email))
                            .setText(SoldadorUser.getUserEmail());
                }
            }

            // Image
            if (avatar != null) {
                ((FrescoDraweeView) profileLy.findViewById(R.id.setting_image)).setImageUrl(avatar);
            }
        }

        // Select profile section
        View selectProfile = mRoot.findViewById(R.id.setting_select_profile);
        // This row has no per-user content and always goes to onClick.
        selectProfile.setOnClickListener(this);

        // Feedback section
        View feedback = mRoot.findViewById(R.id.setting_feedback);

        // Image
        ((ImageView) feedback.findViewById(R.id.setting_image))
                .setImageResource(R.drawable.selector_feedback);

        // Text
        ((TextView) feedback.findViewById(R.id.setting_text)).setText(R.string.feed_option_feedback);

        // Click listener
        feedback.setOnClickListener(this);

        // Kids lock section
        View kidsLock = mRoot.findViewById(R.id.setting_parental_control);
        // Magazines-only subscriptions hide the parental-control row. Otherwise the icon and
        // switch are synced to the stored password state before the switch listener is attached,
        // and a tap on the row itself goes to onClick.
        if (SoldadorSubscription.isMagazinesOnly()) {
            kidsLock.setVisibility(View.GONE);
        } else {
            // Icon
            updateKidsLockIcon();

            // Switch listener
            ((SwitchCompat) kidsLock.findViewById(R.id.setting_switch))
                    .setOnCheckedChangeListener(mSwitchListener);

            // Click listener
            kidsLock.setOnClickListener(this);
        }

        // Logout section
        View logout = mRoot.findViewById(R.id.setting_logout);

        // "Sign in" for guests
        if (SoldadorGuest.hasGuestId()) {
            // Icon
            ((ImageView) logout.findViewById(R.id.setting_image))
                    .setImageResource(R.drawable.selector_logout);

            // Text
            ((TextView) logout.findViewById(R.id.setting_text)).setText(R.string.login_sign_in);

            // Click listener to activate login dialog
            logout.setOnClickListener(new View.OnClickListener() {
                // Guests: the logout row is relabelled as sign-in and opens the authentication
                // dialog with an empty completion callback, then dismisses settings.
                @Override
                public void onClick(View v) {
                    // Show in non-create mode
                    UserAuthenticateDialog authenticateDialog = new UserAuthenticateDialog(
                            AppActivity.get(), false, new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    authenticateDialog.show();

                    // Dismiss this dialog
                    dismiss();
                }
            });

            // "Create account" for guests
            // Separator
            View separator = mRoot.findViewById(R.id.setting_create_account_separator);
            // The create-account separator and row are shown only for guests; the else branch
            // hides both, so their visibility in the layout file does not decide the result.
            separator.setVisibility(View.VISIBLE);

            // Section
            View createAccount = mRoot.findViewById(R.id.setting_create_account);
            createAccount.setVisibility(View.VISIBLE);

            // Icon
            ((ImageView) createAccount.findViewById(R.id.setting_image))
                    .setImageResource(R.drawable.selector_logout);

            // Text
            ((TextView) createAccount.findViewById(R.id.setting_text)).setText(R.string.account_create);

            // Click listener to activate create account dialog
            createAccount.setOnClickListener(new View.OnClickListener() {
                // Same flow as sign-in, but with create mode set to true.
                @Override
                public void onClick(View v) {
                    // Show in create mode
                    UserAuthenticateDialog authenticateDialog = new UserAuthenticateDialog(
                            AppActivity.get(), true, new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    authenticateDialog.show();

                    // Dismiss this dialog
                    dismiss();
                }
            });

            // "Sign Out" for actual users
        } else {
            // Icon
            ((ImageView) logout.findViewById(R.id.setting_image))
                    .setImageResource(R.drawable.selector_logout);

            // Text
            ((TextView) logout.findViewById(R.id.setting_text)).setText(R.string.feed_option_sign_out);

            // Click listener
            logout.setOnClickListener(this);

            // No "create account"
            // Separator
            View separator = mRoot.findViewById(R.id.setting_create_account_separator);
            // Signed-in users: the logout row is handled by onClick, which asks for confirmation
            // before signing out.
            separator.setVisibility(View.GONE);

            // Section
            View createAccount = mRoot.findViewById(R.id.setting_create_account);
            createAccount.setVisibility(View.GONE);
        }
    }

    /**
     * Any change of the switch, on or off, opens the kids password dialog; the shown state is
     * reset from the stored password once the dialog's callback runs updateKidsLockIcon.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            showKidsDialog();
        }
    };

    private void updateKidsLockIcon() {
        // Get view
        View kidsLock = mRoot.findViewById(R.id.setting_parental_control);
        // True when a kids password is stored; it picks both the closed or open lock icon and the
        // switch position.
        boolean isLocked = SoldadorKids.get().hasKidsPassword();

        // Icon
        ((ImageView) kidsLock.findViewById(R.id.setting_image))
                .setImageResource(isLocked ?
                        R.drawable.selector_lock_closed : R.drawable.selector_lock_opened);

        // Switch button
        SwitchCompat switchBtn = ((SwitchCompat) kidsLock.findViewById(R.id.setting_switch));
        // Detaching the listener first stops setChecked from firing onCheckedChanged, which would
        // otherwise reopen the password dialog each time the row is redrawn.
        switchBtn.setOnCheckedChangeListener(null);
        switchBtn.setChecked(isLocked);

        // Apply listener
        switchBtn.setOnCheckedChangeListener(mSwitchListener);
    }

    /**
     * Uses the Runnable overload in StSettings, which skips asking for the previous password; the
     * callback redraws the lock row.
     */
    private void showKidsDialog() {
        // Activate dialog
        StSettings.showKidsPwdChangeDialog(new Runnable() {
            @Override
            public void run() {
                updateKidsLockIcon();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only rows registered with this listener arrive here: select profile, feedback, parental
        // control, and logout for signed-in users.
        switch (v.getId()) {
            case R.id.setting_select_profile: {
                // Show profile selection
                DashboardActivity.showProfileDialog(true, false);
                // Kill settings
                dismiss();
            }
            break;
            case R.id.setting_feedback: {
                // Feedback leaves settings open; StSettings chooses between the support composer
                // and the conversation list.
                StSettings.launchSupportEmailIntent();
            }
            break;
            // The cancel runnable is empty, so cancelling the confirm dialog changes nothing.
            case R.id.setting_logout: {
                // Show dialog
                Ton.get().showConfirmDialog(
                        AppResources.getString(R.string.login_sign_out),
                        AppResources.getString(R.string.login_want_to_sign_out),
                        AppResources.getString(R.string.login_sign_out),
                        AppResources.getString(R.string.general_cancel),
                        new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                                // Clearing the stored credentials with nulls signs the user out;
                                // this dialog is dismissed first, the dashboard then asks for a sign-in.
                                UserAuthenticateDialog.setUserCredentials(null, false,
                                        null, null, null);
                                ((DashboardActivity) getActivity()).checkLogin();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                            }
                        }
                );
            }
            break;
            // Tapping the row acts the same as toggling its switch.
            case R.id.setting_parental_control: {
                showKidsDialog();
            }
            break;
        }
    }
}
