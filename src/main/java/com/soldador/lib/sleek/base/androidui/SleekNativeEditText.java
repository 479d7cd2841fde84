/*
 * Hosts an EditText through SleekNativeView with refreshOnDraw set to true, so the field follows
 * the sleek's on-screen rect on every frame, including while the canvas scrolls. The focus helpers
 * ask the canvas to block its own focus request before the field takes focus, so the field keeps
 * it after the gesture ends.
 */
package com.soldador.lib.sleek.base.androidui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * A native EditText kept on the sleek's rect, with focus and keyboard helpers.
 */
public class SleekNativeEditText extends SleekNativeView<EditText> {

    public SleekNativeEditText(Context context, boolean fixedPosition, boolean touchable, boolean loadable,
                               int priority) {
        // The last argument is refreshOnDraw: the field re-reads its rect on every frame.
        super(new EditText(context), fixedPosition, touchable, loadable, priority, true);
    }

    public EditText getEditText() {
        return view;
    }

    /**
     * Focuses the edit text; the canvas keeps the focus there at the end of the current gesture.
     */
    public void requestFocus() {
        // mSlkCanvas is null until the sleek is attached; in that case only the view's own focus
        // request happens.
        if (mSlkCanvas != null) {
            mSlkCanvas.setBlockRequestFocus();
        }
        view.requestFocus();
    }

    public void requestFocusAndShowKeyboard() {
        requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null; the field is still focused but no keyboard is asked
        // for.
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void clearFocus() {
        view.clearFocus();
    }
}
