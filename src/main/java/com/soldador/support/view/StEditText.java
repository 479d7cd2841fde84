/*
 * Static helpers that set an EditText's keyboard type and line mode, collect the well-formed email
 * addresses from comma-separated input, and hide the soft keyboard. The password helper also
 * applies an optional typeface and a password transformation so that typed characters are masked.
 */
package com.soldador.support.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.soldador.support.app.activity.AppActivity;

import java.util.HashSet;
import java.util.Set;

public class StEditText {
    /**
     * Numeric keyboard with singleLine.
     */
    public static void setInputTypeNumeric(EditText aEditText) {
        aEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        aEditText.setSingleLine(true);
    }

    /**
     * Email format keyboard with singleLine.
     */
    public static void setInputTypeEmail(EditText aEditText) {
        aEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        aEditText.setSingleLine(true);
    }

    /**
     * Normal keyboard and hidden password.
     */
    public static void setInputTypePassword(EditText aEditText, Typeface aTypeface) {
        // The typeface is applied after the input type because a password variation can switch the
        // field to a monospace typeface.
        aEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        aEditText.setSingleLine(true);
        if(aTypeface != null) {
            aEditText.setTypeface(aTypeface);
        }
        // Masks the displayed characters independently of the keyboard type.
        aEditText.setTransformationMethod(new PasswordTransformationMethod());
    }

    /**
     * Normal keyboard. aViewExpand makes it multi-line, otherwise singleLine.
     */
    public static void setInputTypeNormal(EditText aEditText, boolean aViewExpand) {
        // Both variants capitalize sentences; only the expanded one adds the multi-line flag.
        aEditText.setInputType(aViewExpand ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        aEditText.setSingleLine(!aViewExpand);
    }

    public static Set<String> getShareMails(AutoCompleteTextView aAutoCompleteTextView) {
        Set<String> wReturnSet = new HashSet<>();

        // Splits on commas and trims each piece, so two well-formed addresses and one invalid
        // piece yield a set of the two addresses. The HashSet collapses duplicates and keeps no
        // order.
        String[] wStringParts = aAutoCompleteTextView.getText().toString().split( "," );
        for(String as : wStringParts) {
            as = as.trim();

            if(Patterns.EMAIL_ADDRESS.matcher(as).matches()) {
                wReturnSet.add(as);
            }
        }
        return wReturnSet;
    }

    /** Hide the system keyboard if the keyboard is being used right now. */
    public static void hideKeyboard(EditText aTarget) {
        // Gets the input method service through AppActivity.get() and hides by the target's window
        // token, which is null while the view is not attached.
        InputMethodManager wKeyboard = (InputMethodManager) AppActivity.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        wKeyboard.hideSoftInputFromWindow(aTarget.getWindowToken(), 0);
    }
}
