/*
 * Builds a text-input dialog entirely in code: a full-size InputEditorDialogRelLay holding one
 * EditText pinned to the top with the given height, margins, colors and padding. The keyboard
 * action (Search when resizeLayout is true, Done otherwise) reports the text as not canceled. A
 * tap on the layout outside the box, or the back key, reports it as canceled. resizeLayout also
 * picks the font and soft-input mode, and decides whether callbackAndDismiss closes the dialog
 * itself.
 */
package com.soldador.ui.kids.search;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldador.lib.happening.RunObject;
import com.soldador.support.compat.Compat;
import com.soldador.support.log.StLog;
import com.soldador.support.pillar.StPillar;
import com.soldador.support.view.StEditText;
import com.soldador.ui.main.StMainStyle;

public class InputEditorDialog extends Dialog {
    private EditText inputBox;
    private RunObject callbackRun;
    private boolean resizeLayout;
    public static final int SCREEN_FULL = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
    public static final int SCREEN_NORMAL = android.R.style.Theme_Translucent_NoTitleBar;

    public InputEditorDialog(Context context, int style, RunObject callbackRun,
                             int boxHeight,
                             int marginLeft, int marginTop, int marginRight,
                             String boxText, int boxTextBgColor, int boxTextColor, int boxTextSize, int boxTextPadLeft) {
        // Delegates with resizeLayout set to true and no resize listener.
        this(context, true, null, style, callbackRun, boxHeight, marginLeft, marginTop, marginRight, boxText, boxTextBgColor, boxTextColor, boxTextSize, boxTextPadLeft);
    }

    public InputEditorDialog(Context context, boolean resizeLayout, RunObject resizeListener, int style, RunObject callbackRun,
                             int boxHeight,
                             int marginLeft, int marginTop, int marginRight,
                             String boxText, int boxTextBgColor, int boxTextColor, int boxTextSize, int boxTextPadLeft) {
        super(context, style);
        this.resizeLayout = resizeLayout;
        this.callbackRun = callbackRun;
        // root content
        InputEditorDialogRelLay relLay = new InputEditorDialogRelLay(context, resizeListener);
        // The EditText takes its own taps, so only taps on the surrounding area reach this
        // listener and count as a cancel.
        relLay.setOnClickListener(v -> callbackAndDismiss(true));
        // inputbox
        inputBox = new EditText(context, null);
        inputBox.setId(StPillar.generateAndroidViewId());
        inputBox.setPadding(boxTextPadLeft, 0, 0, 0);
        inputBox.setTextColor(boxTextColor);
        // Size is in raw pixels, so callers pass pixel values.
        inputBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, boxTextSize);
        // Clears the default EditText background before a plain color is applied below.
        inputBox.setBackgroundDrawable(null);
        if (this.resizeLayout) {
            inputBox.setTypeface(StMainStyle.FONT_LATO_LIGHT);
        } else {
            inputBox.setTypeface(StMainStyle.FONT_LATO_REGULAR);
        }
        inputBox.setBackgroundColor(boxTextBgColor);
        StEditText.setInputTypeNormal(inputBox, false);
        if (this.resizeLayout) {
            inputBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        } else {
            inputBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        inputBox.setOnEditorActionListener(getActionListenerPassword());
        inputBox.setText(boxText);
        // Places the cursor at the end; boxText must not be null since its length is read.
        inputBox.setSelection(boxText.length(), boxText.length());
        // inputbox layoutparams
        RelativeLayout.LayoutParams inputBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, boxHeight);
        inputBoxParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        inputBoxParams.leftMargin = marginLeft;
        inputBoxParams.topMargin = marginTop;
        inputBoxParams.rightMargin = marginRight;
        relLay.addView(inputBox, inputBoxParams);
        // set content view
        setContentView(relLay);
        // With resize, the window shrinks above the keyboard, which makes the root layout report
        // its new size. Otherwise the window is left as it is on API 11 and up, and panned on
        // older versions that lack ADJUST_NOTHING.
        if (this.resizeLayout) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else if (Compat.isApiLevelAtLeast11()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * Only the action matching the IME option chosen in the constructor triggers the callback. The
     * listener always returns false, so the editor still runs its default handling for the action.
     */
    private TextView.OnEditorActionListener getActionListenerPassword() {
        return (view, actionId, event) -> {
            StLog.log(InputEditorDialog.class, "actionId", actionId, "KeyEvent", event);
            if (resizeLayout) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    callbackAndDismiss(false);
                }
            } else {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    callbackAndDismiss(false);
                }
            }
            return false;
        };
    }

    public void callbackAndDismiss(boolean canceled) {
        // The dialog closes here only when resizeLayout is true; otherwise it stays shown after
        // the callback runs.
        if (resizeLayout) {
            dismiss();
        }
        callbackRun.r(new InputEditorCallback(inputBox.getText().toString(), canceled));
    }

    @Override
    public void onBackPressed() {
        callbackAndDismiss(true);
    }
}
