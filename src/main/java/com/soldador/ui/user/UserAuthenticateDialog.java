/*
 * Shows a translucent full-screen dialog holding the sign-in or sign-up canvas inside a scroll
 * view. The scroll view is full width on phones and a centred fixed box on tablets. It sits over a
 * dimmed backdrop that dismisses the dialog on click, and it slides up from below when first
 * drawn. The runnable handed to PillarDialog calls onUserAuthenticated only if a user is logged in
 * when it runs. The static setUserCredentials records the outcome of an authentication and closes
 * the dialog.
 */
package com.soldador.ui.user;

import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.soldador.global.stpo.Ton;
import com.soldador.main.R;
import com.soldador.statik.SoldadorUser;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.compat.CompatScreen;
import com.soldador.support.pillar.PillarDialog;
import com.soldador.ui.main.StMainStyle;

public class UserAuthenticateDialog extends PillarDialog {

    public UserAuthenticateDialog(Context context, boolean signup, Runnable onUserAuthenticated) {
        super(
                context,
                android.R.style.Theme_Translucent_NoTitleBar,
                null, 0, null,
                () -> {
                    // Login state is checked when the runnable runs, so the caller's callback
                    // never fires for a user who did not log in.
                    if (Ton.get().isLoggedIn()) {
                        onUserAuthenticated.run();
                    }
                }
        );
        setSoftInputModeResize();

        CompatScreen.setWindowStatusAndNavbarColors(getWindow(), 0xFF26292B, 0xFF26292B);

        // customGroupId comes from PillarDialog. The signup flag decides which set of fields the
        // canvas builds.
        UserAuthCanvas userAuthCanvas = new UserAuthCanvas( context, this, AppActivity.getActivityId(), customGroupId);
        if ( signup ) {
            userAuthCanvas.initUIsignUp();
        } else {
            userAuthCanvas.initUIsignIn();
        }
        // setElevation exists only from API 21, and this guard keeps older devices from calling
        // it.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            userAuthCanvas.setElevation( StMainStyle.DIP_24 );
        }

        final boolean phone = !CompatScreen.isDeviceTablet( context );

        ScrollView authContainer = new ScrollView( context );
        // Phones take the full width with height DIP_600 - DIP_36. Tablets use a fixed DIP_500 by
        // DIP_600 box.
        if ( phone ) {
            authContainer.addView(userAuthCanvas, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    StMainStyle.DIP_600 - StMainStyle.DIP_36
            ));
        } else {
            authContainer.addView(userAuthCanvas, new ViewGroup.LayoutParams(
                    StMainStyle.DIP_500,
                    StMainStyle.DIP_600
            ));
        }
        authContainer.setBackgroundResource(R.drawable.user_auth_bg_rect);

        RelativeLayout mainContainer = new RelativeLayout( context );
        mainContainer.setBackgroundColor( 0x7A_000000 );

        RelativeLayout.LayoutParams layoutParams;
        // On phones the scroll view fills the backdrop. On tablets it keeps the fixed size and is
        // centred.
        if ( phone ) {
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
        } else {
            layoutParams = new RelativeLayout.LayoutParams(
                    StMainStyle.DIP_500,
                    StMainStyle.DIP_600
            );
            layoutParams.addRule( RelativeLayout.CENTER_IN_PARENT );
        }

        mainContainer.addView(authContainer, layoutParams );
        setContentView(mainContainer);

        mainContainer.setOnClickListener(view -> dismiss());

        // The container moves only vertically, from one parent height below to its own place,
        // easing out over 250 ms. setAnimation plays it when the view is drawn, not immediately.
        Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0,Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(250);
        animation.setInterpolator(new DecelerateInterpolator(context, null));
        authContainer.setAnimation(animation);
    }

    /**
     * The current user is always signed out first. Email, id and token are stored only when both
     * the id and the token are non-null; otherwise the user stays signed out. Settings and UI are
     * reinitialised in every case. The dialog may be null, for example when credentials arrive
     * without one.
     */
    public static void setUserCredentials(UserAuthenticateDialog userAuthenticateDialog, boolean signup, String userEmail, String userToken, String userId) {
        SoldadorUser.setUserSignedOut();
        if (userId != null && userToken != null) {
            SoldadorUser.setUserEmail(userEmail);
            SoldadorUser.setUserUIDandTOKEN(userId, userToken);
            if (signup) {
                SoldadorUser.setUserTrackedSignUp();
            }
        }
        SoldadorUser.setUserInitSettingsAndUI();
        if (userAuthenticateDialog != null) {
            userAuthenticateDialog.dismiss();
        }
    }

}
