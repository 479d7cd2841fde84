/*
 * A fixed two-entry color state list: one color while pressed, the other for every other state.
 */
package com.soldador.ui.user;

import android.content.res.ColorStateList;

/**
 * Link colors of the sign-up canvas's terms and privacy text: the lighter gray of the canvas's
 * titles and fields, and white while pressed (the canvas's text buttons also lighten on press).
 */
public class AccountLinkColorState extends ColorStateList {

    private static final int COLOR_LINK = 0xFFADADAD;
    private static final int COLOR_LINK_PRESSED = 0xFFFFFFFF;

    public AccountLinkColorState() {
        // Order matters: the empty state set matches any state, so the pressed entry must come
        // first or it would never be chosen.
        super(new int[][] {
                new int[] {android.R.attr.state_pressed},
                new int[] {}
        }, new int[] {
                COLOR_LINK_PRESSED,
                COLOR_LINK
        });
    }
}
