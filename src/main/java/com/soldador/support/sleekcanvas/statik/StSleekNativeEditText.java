/*
 * Creates a SleekNativeEditText and configures its Android EditText from the given hint, text,
 * colours, size, padding, typeface and password flag. It then wires listeners so that a focus
 * change refreshes the native bounds. A Done, Next or Enter action optionally hides the keyboard
 * and then runs doneAction.
 */
package com.soldador.support.sleekcanvas.statik;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.soldador.lib.sleek.base.androidui.SleekNativeEditText;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.view.StEditText;

public class StSleekNativeEditText {
	public static SleekNativeEditText create(
		final boolean multiLine,
		final int singleLineImeOptions,
		final String hint,
		int hintColor,
		int backgroundColor,
		String initialText,
		int textColor,
		int textSize,
		int textPadding,
		Typeface typeface,
		boolean isPasswordField,
		final boolean hideKeyBoardOnEndSend,
		final Runnable doneAction) {
		
		final SleekNativeEditText sleek = new SleekNativeEditText(AppActivity.get(), multiLine, true, false, singleLineImeOptions);
		
		// A null hint or initial text leaves the EditText's own default in place.
		if(hint != null) {
			sleek.getEditText().setHint(hint);
		}
		if(initialText != null) {
			sleek.getEditText().setText(initialText);
		}
		
		sleek.getEditText().setHintTextColor(hintColor);
		sleek.getEditText().setBackgroundColor(backgroundColor);
		sleek.getEditText().setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
		sleek.getEditText().setTextColor(textColor);
		StEditText.setInputTypeNormal(sleek.getEditText(), isPasswordField);
		sleek.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
		// textSize is taken in raw pixels, so no sp scaling from the user's font setting is
		// applied.
		sleek.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		sleek.getEditText().setTypeface(typeface);
		// Only horizontal padding is set; the vertical placement comes from the CENTER_VERTICAL
		// gravity above.
		sleek.getEditText().setPadding(textPadding, 0 ,textPadding, 0);
		
		// Setup focus listener.
		sleek.getEditText().setOnFocusChangeListener((v, hasFocus) -> sleek.refreshNativeBounds());
		
		// Setup done editor action listener.
		sleek.getEditText().setOnEditorActionListener((v, actionId, event) -> {
			// Soft-keyboard Done and Next, and a hardware Enter key, all count as finishing input.
			// Anything else returns false so the EditText handles it normally.
			if(
				(actionId == EditorInfo.IME_ACTION_DONE)
					|| (actionId == EditorInfo.IME_ACTION_NEXT)
					|| ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
				// A hardware enter key reports both down and up; only the down event finishes input.
				if((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() != KeyEvent.ACTION_DOWN)) {
					return true;
				}
				// The keyboard is hidden and the Sleek's focus is cleared before doneAction runs,
				// and only when hideKeyBoardOnEndSend is set.
				if(hideKeyBoardOnEndSend) {
					InputMethodManager imm = (InputMethodManager) AppActivity.get().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(sleek.getEditText().getWindowToken(), 0);
					sleek.clearFocus();
				}
				doneAction.run();
				// Returning true consumes the action, so the editor does not apply its default
				// behaviour as well.
				return true;
			}
			return false;
		});
		
		return sleek;
	}
}
