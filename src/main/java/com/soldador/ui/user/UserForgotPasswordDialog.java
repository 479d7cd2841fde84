/*
 * Shows a translucent full-screen dialog whose only content is a UserForgotPasswordCanvas
 * prefilled with the given email. The runnable handed to PillarDialog does nothing. The system
 * bars are coloured to match the card.
 */
package com.soldador.ui.user;

import android.content.Context;

import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.compat.CompatScreen;
import com.soldador.support.pillar.PillarDialog;

public class UserForgotPasswordDialog extends PillarDialog {

    public UserForgotPasswordDialog(Context context, String email) {
        super(
                context,
                android.R.style.Theme_Translucent_NoTitleBar,
                null, 0, null,
                () -> {

                }
        );
        setSoftInputModeResize();

        CompatScreen.setWindowStatusAndNavbarColors(getWindow(), 0xFF26292B, 0xFF26292B);

        // The dialog passes itself so the canvas can dismiss it on a backdrop click or a
        // successful request.
        UserForgotPasswordCanvas forgotPasswordCanvas = new UserForgotPasswordCanvas(
                this, email, context, AppActivity.getActivityId(), customGroupId);
        setContentView(forgotPasswordCanvas);
    }

}
