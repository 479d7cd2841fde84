/*
 * Dialog for naming a new clipboard, or for renaming or deleting an existing one. The constructor
 * chosen sets the mode. Without a board the dialog is in add mode, which retitles it, hides the
 * remove button and shows cancel. Every button reports through the listener if it has an action,
 * then hides the keyboard and dismisses the dialog.
 */
package com.soldador.ui.clip.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.soldador.datastore.clips.ClipBoardPojo;
import com.soldador.main.R;
import com.soldador.support.app.AppContext;
import com.soldador.support.compat.CompatScreen;

public class EditClipBoardDialog extends Dialog implements View.OnClickListener {

    private EditClipBoardDialogListener mListener;
    private ClipBoardPojo mClipBoard;
    private boolean mEditMode;

    private EditText mBoardNameEdit;

    private TextView mEditBoardTitle;

    public EditClipBoardDialog(Context context, EditClipBoardDialogListener listener) {
        super(context);
        mListener = listener;
        mEditMode = false;
        setupView();
    }

    public EditClipBoardDialog(Context context, ClipBoardPojo clipBoard, EditClipBoardDialogListener listener) {
        super(context);
        mListener = listener;
        mClipBoard = clipBoard;
        mEditMode = true;
        setupView();
    }

    private void setupView() {
        // The title feature must be requested before setContentView, because Android rejects it
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_edit_clipboard);
        setupContentMargins();

        mEditBoardTitle = (TextView) findViewById(R.id.board_edit_title);
        if(!mEditMode) {
            mEditBoardTitle.setText(R.string.clips_add_board);
            findViewById(R.id.remove_board_btn).setVisibility(View.GONE);
            findViewById(R.id.cancel_btn).setVisibility(View.VISIBLE);
        }

        mBoardNameEdit = (EditText) findViewById(R.id.board_name_edit);
        // Only in edit mode is there a board whose name pre-fills the field.
        if(mClipBoard != null) {
            mBoardNameEdit.setText(mClipBoard.valName());
        }

        findViewById(R.id.remove_board_btn).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.save_board_btn).setOnClickListener(this);
    }

    private void setupContentMargins() {
        Point screenSize = CompatScreen.getDeviceRealScreenSize(AppContext.get());
        boolean isTablet = CompatScreen.isDeviceTablet(getContext());
        // Width is a share of the shorter screen side, 80% on tablets and 95% otherwise; a 1080 x
        // 2340 phone gets 1026 px.
        int contentWidth = (int) (((screenSize.x > screenSize.y) ? screenSize.y : screenSize.x) * (isTablet ? 0.8 : 0.95));

        getWindow().setLayout(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.remove_board_btn) {
            mListener.onDeleteClipboard(mClipBoard);
        } else if(id == R.id.save_board_btn) {
            // In add mode the board is null, so save hands the listener a null board together with
            // the typed name.
            mListener.onSaveClipboard(mClipBoard, mBoardNameEdit.getText().toString());
        }
        // Reached for every button, so cancel only closes the dialog.
        closeKeyboardAndDismiss();
    }

    private void closeKeyboardAndDismiss() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only while an input is taking text, using the edit field's window
        // token.
        if(imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(mBoardNameEdit.getApplicationWindowToken(), 0);
        }
        dismiss();
    }

    public interface EditClipBoardDialogListener {
        void onDeleteClipboard(ClipBoardPojo clipBoard);
        void onSaveClipboard(ClipBoardPojo clipBoard, String boardName);
    }
}
