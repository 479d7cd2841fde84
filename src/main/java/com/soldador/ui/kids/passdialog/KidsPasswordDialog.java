/*
 * Shows a small dialog for entering the kids password, either editing the stored one (prefilled,
 * with clear and save buttons) or just asking for a value (only the ok button). Each button and
 * the keyboard's Done action lead to setPassword. It writes the value to SoldadorKids only in edit
 * mode, hands it to the callback when one was given, then hides the keyboard and dismisses. The
 * window width is sized from the screen's shorter side after the content view is set.
 */
package com.soldador.ui.kids.passdialog;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.soldador.lib.happening.RunObject;
import com.soldador.main.R;
import com.soldador.statik.SoldadorKids;
import com.soldador.support.app.AppContext;
import com.soldador.support.compat.CompatScreen;
import com.soldador.support.pillar.PillarDialog;
import com.soldador.ui.main.StMainStyle;

public class KidsPasswordDialog extends PillarDialog implements View.OnClickListener {
    private EditText mEditText;
    private boolean mEditMode;
    private RunObject mCallbackRun;

    public KidsPasswordDialog(Context context, RunObject callbackRun, Runnable dismissRun, boolean editMode) {
        super(context, R.style.Soldador_Dialog_Light, null, null, dismissRun);
        mCallbackRun = callbackRun;
        mEditMode = editMode;
        setupView();
    }

    private void setupView() {
        // Android requires window features to be requested before content is added, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_kids_password);
        setupContentMargins();
        // init views
        TextView titleText = (TextView) findViewById(R.id.kids_pwd_title);
        if (!mEditMode) {
            findViewById(R.id.kids_pwd_clear_btn).setVisibility(View.GONE);
            findViewById(R.id.kids_pwd_save_btn).setVisibility(View.GONE);
            findViewById(R.id.kids_pwd_ok_btn).setVisibility(View.VISIBLE);
        }
        mEditText = (EditText) findViewById(R.id.kids_pwd_edit);
        // default value
        if (mEditMode) {
            String password = SoldadorKids.get().getKidsPassword();
            if (!TextUtils.isEmpty(password)) {
                mEditText.setText(SoldadorKids.get().getKidsPassword());
                // Puts the cursor after the last character of the prefilled password.
                mEditText.setSelection(mEditText.length(), mEditText.length());
            }
        }
        // edittext on action
        mEditText.setOnEditorActionListener((view, actionId, event) -> {
            // Returning true consumes the Done action; any other action returns false and gets the
            // editor's default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                setPassword(mEditText.getText().toString());
                return true;
            }
            return false;
        });
        mEditText.setTypeface(StMainStyle.FONT_LATO_REGULAR);
        findViewById(R.id.kids_pwd_clear_btn).setOnClickListener(this);
        findViewById(R.id.kids_pwd_save_btn).setOnClickListener(this);
        findViewById(R.id.kids_pwd_ok_btn).setOnClickListener(this);
    }

    private void setupContentMargins() {
        Point realScreenSize = CompatScreen.getDeviceRealScreenSize(AppContext.get());
        boolean isTabletMode = CompatScreen.isDeviceTablet(this.getContext());
        // The dialog width is a share of the shorter screen side, so it fits in either
        // orientation.
        int screenPartOf = 0;
        if (realScreenSize.x > realScreenSize.y) {
            screenPartOf = realScreenSize.y;
        } else {
            screenPartOf = realScreenSize.x;
        }
        // The compound assignment multiplies as double and truncates back to int: a 1080x1920
        // phone gives 1080 * 0.95 = 1026 px, and a 1600x2560 tablet gives 1600 * 0.80 = 1280 px.
        screenPartOf *= isTabletMode ? 0.80 : 0.95;
        getWindow().setLayout(screenPartOf, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void setPassword(String newPassword) {
        if (mEditMode) {
            // The clear button passes an empty string, which in edit mode is stored as the new
            // password.
            SoldadorKids.get().setKidsPassword(newPassword);
        }
        if (mCallbackRun != null) {
            mCallbackRun.r(newPassword);
        }
        closeKeyboardAndDismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.kids_pwd_clear_btn:
            setPassword("");
            break;
        case R.id.kids_pwd_save_btn:
        // Save and ok share one path; which of them is visible depends on edit mode.
        case R.id.kids_pwd_ok_btn:
            setPassword(mEditText.getText().toString());
            break;
        }
    }

    private void closeKeyboardAndDismiss() {
        InputMethodManager mInputMethodManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only if the input method is currently taking text; the dialog
        // closes either way.
        if (mInputMethodManager.isAcceptingText()) {
            mInputMethodManager.hideSoftInputFromWindow(mEditText.getApplicationWindowToken(), 0);
        }
        dismiss();
    }
}
