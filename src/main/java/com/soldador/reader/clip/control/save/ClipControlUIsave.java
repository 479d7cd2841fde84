/*
 * Builds the save/edit panel of the clip dialog. It holds a save button and a cancel button, a
 * board label, a board chooser, a description label and a description field. Each view is placed
 * against the owning ClipControlUI's input box or against a view added before it, so the
 * constructor fixes the build order. Save checks the chosen board and sends an upsert to the clip
 * data store, using page, issue, geometry and bitmap read from ClipControlUI. It then closes the
 * dialog and copies the description into the local clip without waiting for the store's answer.
 * Cancel sets its flag and closes the dialog.
 */
package com.soldador.reader.clip.control.save;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;

import com.soldador.datastore.clips.ClipDataStore;
import com.soldador.datastore.clips.ClipOperationParam;
import com.soldador.datastore.clips.ClipPojo;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.androidui.SleekNativeEditText;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.layout.Lay;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.main.R;
import com.soldador.reader.PaintUtils;
import com.soldador.reader.clip.control.ClipControlUI;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.datastore.DataStoreOperation;
import com.soldador.support.datastore.StDataStore;
import com.soldador.support.sleekcanvas.sleekviews.SleekViewButtonText;
import com.soldador.support.sleekcanvas.ui.SleekUI;
import com.soldador.support.view.StEditText;
import com.soldador.ui.main.StMainStyle;

/**
 * UI where you save/edit a clip.
 */
public class ClipControlUIsave extends SleekUI
{
    // MEMBERS ========================================================================================================
    /** The ClipControlUI which this is added to. */
    private ClipControlUI clipControlUI;
    /** Board list and select view. */
    private ClipControlBoards boardView;
    /** The clip description edit text. */
    private SleekNativeEditText descEditText;
    /** The label over the boardView. */
    private SleekViewText boardLabel;
    /** The label over the descEditText. */
    private SleekViewText descLabel;

    // CONSTRUCT ======================================================================================================
    public ClipControlUIsave(ClipControlUI clipControlUI)
    {
        // Init.
        super(true, 2147473638);
        // Tools.
        this.clipControlUI = clipControlUI;
        // Step the touch prio.
        this.getNextTouchPrio(1000);
        // Add my UI.
        this.addSaveAndCancelButtons();
        // These calls must stay in this order. The board view is anchored under boardLabel, the
        // description label under boardView, and the description backplate under descLabel, so
        // calling one before its anchor is created hands a null anchor to the layout.
        this.addBoardLabel();
        this.addBoardView();
        this.addDescLabel();
        this.addDescEditText();
    }

    // -------- ACTIVITY ----------------------------------------------------------------------------------------------

    public ClipControlUI getClipControlUI()
    {
        return clipControlUI;
    }

    /**
     * Reads through to the owning ClipControlUI on every call, so it reflects whatever clip that
     * object holds at the time and may be null.
     */
    public ClipPojo getClipPojo()
    {
        return this.clipControlUI.getClipPojo();
    }

    /**
     * Get the board id of the clip.
     * @return -1 if there is no clip.
     */
    int getClipBoardId()
    {
        // Returns -1 as the no-clip marker. Otherwise it returns the board id stored on the clip,
        // which buttonActionSave does not update, since that method only writes the description
        // back locally.
        if (this.clipControlUI.getClipPojo() == null)
        {
            return -1;
        }
        return this.clipControlUI.getClipPojo().valBoardId();
    }

    /**
     * Runs on a save click. It stops with only the error fade when the selected board fails the
     * clip-board check, and with an alert when there is no clip. Otherwise it queues the upsert
     * and closes the dialog at once.
     */
    public void buttonActionSave()
    {
        // Clip must have a board.
        if(this.isBoardIdIllegal())
        {
            return;
        }

        if (this.clipControlUI.getClipPojo() == null)
        {
            Ton.get().displayAlert(AppResources.getString(R.string.general_unexpected_error));
            return;
        }

        // The text is read once and used for both the upsert and the local description update, so
        // both get the same text. The rect's third and fourth values are sent as left plus right
        // and top plus bottom: with left 0.1 and right 0.3 the store receives 0.1 and 0.4.
        final String description = this.descEditText.getEditText().getText().toString();

        // DataStore clip upsert.
        StDataStore.eventSend(
                ClipDataStore.class,
                new DataStoreOperation(
                        true,
                        3,
                        new ClipOperationParam()
                                .setUpsertParameters(
                                        this.clipControlUI.getClipPojo().valId(),
                                        this.boardView.getSelectedBoardId(),
                                        this.clipControlUI.getIssueId(),
                                        this.clipControlUI.getClipStartPage(),
                                        description,
                                        this.clipControlUI.getClipPercentRect().left,
                                        this.clipControlUI.getClipPercentRect().top,
                                        this.clipControlUI.getClipPercentRect().left + this.clipControlUI.getClipPercentRect().right,
                                        this.clipControlUI.getClipPercentRect().top + this.clipControlUI.getClipPercentRect().bottom,
                                        this.clipControlUI.getClipControlImage().getCacheDrawBitmap()
                                )),
                result ->
                {
                    // This callback only reports failure. By the time it runs, the dialog is
                    // already closed and the local description already set, and neither is rolled
                    // back here.
                    if (result.operation.isFailed())
                    {
                        Ton.get().showFailedApiCallToast();
                    }
                });

        // Clicked Save.
        this.clipControlUI.setClickedSave(true);

        // Close dialog.
        this.clipControlUI.dismissDialog();

        // Update clipPojo locally.
        this.clipControlUI.getClipPojo().setDescription(description);

        // Reached right after the upsert is queued, so the toast shows whether or not the store
        // later reports failure.
        this.clipControlUI.showClipToast();
    }

    /**
     * Check if the selected board id is an illegal clip board id.
     * @return true if board id is illegal and an error label animation will be started.
     */
    private boolean isBoardIdIllegal()
    {
        // A selected id that ClipControlBoardItem.isClipPojoBoard accepts passes with no change to
        // the UI.
        if (ClipControlBoardItem.isClipPojoBoard(boardView.getSelectedBoardId()))
        {
            return false;
        }

        // Show error label.
        this.boardView.getErrorArea().setSleekAnimView(
                new SAVfade(
                        this.boardView.getErrorArea().getPaint().getAlpha(),
                        200, 100L,
                        this.boardView.getErrorArea().getPaint(),
                        (sleek1, canvas1, canvasInfo) ->
                        {
                            // Fade out error label.
                            this.boardView.getErrorArea().setSleekAnimView(
                                    new SAVfade(
                                            this.boardView.getErrorArea().getPaint().getAlpha(),
                                            0, 500L,
                                            this.boardView.getErrorArea().getPaint(),
                                            ISleekDrawView.NO_DRAW));
                        }));
        // Returns true at once, while the fades run afterward on the error area's paint. The first
        // fade goes from the current alpha to 200, and its end callback starts a second, longer
        // fade from that alpha down to 0, so the label flashes and then disappears. Another failed
        // save starts again from whatever alpha is current.
        return true;
    }

    // -------- ADD UI ------------------------------------------------------------------------------------------------

    private void addBoardLabel()
    {
        // Takes its priority from the same getNextTouchPrio counter as every other view here, so
        // its value depends on being created after the two buttons.
        this.boardLabel = new SleekViewText(
                true, false, false,
                this.getNextTouchPrio());
        this.boardLabel
                .setTextString(AppResources.getString(R.string.clips_where_do_you_want_to_save_it))
                .setTextColor(0xFF999999)
                .setTextSize(ClipControlUI.SIZE_LABEL_TEXT)
                .setTextLineHeight(ClipControlUI.SIZE_LABEL_TEXT)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        // Sits inside the input box with PADDING on the left and top. Its width is matched to the
        // box less twice PADDING, and its height is fixed to the label text size, the same value
        // used for the line height above.
        this.boardLabel.getLayout()
                .x(SL.X.PARENT_LEFT, ClipControlUI.PADDING,
                   this.clipControlUI.getBoxAreaInputs())
                .y(SL.Y.PARENT_TOP, ClipControlUI.PADDING,
                   this.clipControlUI.getBoxAreaInputs())
                .w(SL.W.MATCH_PARENT, ClipControlUI.PADDING * 2,
                   this.clipControlUI.getBoxAreaInputs())
                .h(SL.H.ABSOLUTE, ClipControlUI.SIZE_LABEL_TEXT,
                   null);
        this.addView(this.boardLabel);
    }

    /**
     * Passes this panel to ClipControlBoards and anchors the chooser vertically to boardLabel, so
     * addBoardLabel must run first. The chooser's selected id is what buttonActionSave validates
     * and sends.
     */
    private void addBoardView()
    {
        this.boardView = new ClipControlBoards(
                this,
                this.getNextTouchPrio());
        // Horizontal placement and width use the same PADDING offsets against the input box as the
        // description views below; the height is fixed at SIZE_BOARD_ITEM.
        this.boardView.getLayout()
                .x(Lay.x(13,
                         ClipControlUI.PADDING,
                         this.clipControlUI.getBoxAreaInputs()))
                .y(Lay.y(6,
                         ClipControlUI.PADDING,
                         this.boardLabel))
                .w(Lay.w(9,
                         ClipControlUI.PADDING * 2,
                         this.clipControlUI.getBoxAreaInputs()))
                .h(Lay.h(ClipControlUI.SIZE_BOARD_ITEM));
        this.addView(this.boardView);
    }

    private void addDescLabel()
    {
        // Description label.
        this.descLabel = new SleekViewText(
                true, false, false,
                this.getNextTouchPrio());
        this.descLabel
                .setTextString(AppResources.getString(R.string.clips_add_description))
                .setTextColor(0xFF999999)
                .setTextSize(ClipControlUI.SIZE_LABEL_TEXT)
                .setTextLineHeight(ClipControlUI.SIZE_LABEL_TEXT)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        // The vertical offset from boardView is twice PADDING, a larger gap than the single
        // PADDING between the board label and the chooser.
        descLabel.getLayout()
                .x(Lay.x(13,
                         ClipControlUI.PADDING,
                         this.clipControlUI.getBoxAreaInputs()))
                .y(Lay.y(6,
                         ClipControlUI.PADDING * 2,
                         this.boardView))
                .w(Lay.w(9,
                         ClipControlUI.PADDING * 2,
                         this.clipControlUI.getBoxAreaInputs()))
                .h(Lay.h(ClipControlUI.SIZE_LABEL_TEXT));
        this.addView(this.descLabel);
    }

    /**
     * Adds a rounded backplate and then a native edit text laid out from it. The backplate is
     * anchored under descLabel, so addDescLabel must run first.
     */
    private void addDescEditText()
    {
        // Backplate.
        SleekColorArea desc_backplate = new SleekColorArea(
                0xFF1C2737,
                true, true,
                false, false,
                this.getNextTouchPrio());
        desc_backplate.setRounded(true, StMainStyle.DIP_2);
        desc_backplate.getLayout()
                .x(Lay.x(13,
                         ClipControlUI.PADDING,
                         this.clipControlUI.getBoxAreaInputs()))
                .y(Lay.y(6,
                         ClipControlUI.PADDING,
                         this.descLabel))
                .w(Lay.w(9,
                         ClipControlUI.PADDING * 2,
                         this.clipControlUI.getBoxAreaInputs()))
                .h(Lay.h(ClipControlUI.SIZE_EDITTEXT_HEIGHT));
        this.addView(desc_backplate);

        // EditText.
        this.descEditText = new SleekNativeEditText(
                AppActivity.get(),
                true, true, false,
                this.getNextTouchPrio());
        // The hint is shown whenever the field is empty, which includes the case with no clip,
        // because no starting text is set then.
        this.descEditText.getEditText().setHint(R.string.clips_save_description_placeholder);
        this.descEditText.getEditText().setHintTextColor(0xFFB8B8B8);
        this.descEditText.getEditText().setBackgroundColor(0xFF131D2D);
        this.descEditText.getEditText().setGravity(Gravity.TOP);
        this.descEditText.getEditText().setTextColor(Color.WHITE);
        StEditText.setInputTypeNormal(this.descEditText.getEditText(), true);
        // The size unit is raw pixels, so SIZE_EDITTEXT_TEXT is applied as a pixel count with no
        // density scaling.
        this.descEditText.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, ClipControlUI.SIZE_EDITTEXT_TEXT);
        this.descEditText.getEditText().setTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR);
        this.descEditText.getEditText().setPadding(
                StMainStyle.DIP_8, StMainStyle.DIP_8, StMainStyle.DIP_8, StMainStyle.DIP_8);

        // Set starting text.
        if (this.clipControlUI.getClipPojo() != null)
        {
            // Prefills the stored description so editing an existing clip starts from its text.
            this.descEditText.getEditText().setText(this.clipControlUI.getClipPojo().valDescription());
        }

        // Add editText focus change action.
        this.descEditText.getEditText().setOnFocusChangeListener((v, hasFocus) ->
        {
            // Refresh native editText position.
            this.descEditText.refreshNativeBounds();
            // Scroll UI.
            if (this.addedToParent)
            {
                // Native bounds are refreshed on every focus change, but the dialog is animated
                // only once this panel is attached to a parent, so focus events before attachment
                // do not move it.
                this.clipControlUI.animateUI(hasFocus, this.descEditText);
            }
        });

        // Add editText layout.
        this.descEditText.getLayout()
                .x(Lay.x(13,
                         ClipControlUI.SIZE_EDITTEXT_FRAME,
                         desc_backplate))
                .y(Lay.y(15,
                         ClipControlUI.SIZE_EDITTEXT_FRAME,
                         desc_backplate))
                .w(Lay.w(9,
                         ClipControlUI.SIZE_EDITTEXT_FRAME * 2,
                         desc_backplate))
                .h(Lay.h(9,
                         ClipControlUI.SIZE_EDITTEXT_FRAME * 2,
                         desc_backplate));
        // The field's position uses SIZE_EDITTEXT_FRAME offsets against desc_backplate, and its
        // width and height use twice that frame against the backplate. Changing the backplate's
        // layout therefore moves and resizes the field with it.
        this.addView(this.descEditText);
    }

    /**
     * Both buttons are built before the inputs and take the earliest touch priorities after the
     * constructor's step. Save is placed against the input box with PADDING, and cancel against
     * save with a PADDING offset, so cancel must be created after save.
     */
    private void addSaveAndCancelButtons()
    {
        // Save button.
        SleekViewButtonText buttonSave = new SleekViewButtonText(
                true, true, false,
                this.getNextTouchPrio(),
                AppResources.getString(R.string.general_save),
                Color.WHITE,
                ClipControlUI.SIZE_BUTTON_TEXT,
                StMainStyle.FONT_STORYTEL_EUCLID_REGULAR,
                0xFF07BF7D,
                0xFF07BF7D,
                StMainStyle.DIP_2,
                null
        );
        // Clicks go straight to buttonActionSave, so every check, including the board validation,
        // happens at click time.
        buttonSave.setClickActionRun((sleek1, handler, event, canvasInfo) ->
        {
            this.buttonActionSave();
            // The handler returns 0 whether save went through or stopped early.
            return 0;
        });
        buttonSave.getLayout()
                .x(Lay.x(14,
                         ClipControlUI.PADDING,
                         this.clipControlUI.getBoxAreaInputs()))
                .y(Lay.y(16,
                         ClipControlUI.PADDING,
                         this.clipControlUI.getBoxAreaInputs()))
                .w(Lay.w(ClipControlUI.SIZE_BUTTON_WIDTH))
                .h(Lay.h(ClipControlUI.SIZE_BUTTON_HEIGHT));
        this.addView(buttonSave);

        // Cancel button.
        SleekViewButtonText buttonCancel = new SleekViewButtonText(
                true, true, false,
                this.getNextTouchPrio(),
                AppResources.getString(R.string.general_cancel),
                Color.WHITE,
                ClipControlUI.SIZE_BUTTON_TEXT,
                StMainStyle.FONT_STORYTEL_EUCLID_REGULAR,
                0xFF1C2737,
                0xFF1C2737,
                StMainStyle.DIP_2,
                PaintUtils.INSTANCE.getButtonBorderPaint(0xFFFFFFFF)
        );
        buttonCancel.setClickActionRun((sleek1, handler, event, canvasInfo) ->
        {
            // The flag is set before dismissDialog, the same order the save path uses for its
            // flag. Nothing is sent to the data store on cancel.
            this.clipControlUI.setClickedCancel(true);
            this.clipControlUI.dismissDialog();
            return 0;
        });
        buttonCancel.getLayout()
                .x(Lay.x(2,
                         ClipControlUI.PADDING,
                         buttonSave))
                .y(Lay.y(15,
                         0,
                         buttonSave))
                .w(Lay.w(ClipControlUI.SIZE_BUTTON_WIDTH))
                .h(Lay.h(ClipControlUI.SIZE_BUTTON_HEIGHT));
        this.addView(buttonCancel);
    }
}
