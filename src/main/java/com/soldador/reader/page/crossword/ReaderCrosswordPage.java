/*
 * Turns a reader page into an editable crossword. It draws highlighted boxes and stored letters by
 * scaling each box's percent geometry into the sleek bounds, and it moves one native edit field
 * over the selected box. A touch start hit-tests the boxes, selects one and builds the highlighted
 * word along mDirection. A touch end adds the edit field to the canvas and shows the keyboard.
 * Typing stores the last character in the selected box through an input filter, then a text
 * watcher moves the selection forward, or backward when the text is emptied, and each selection
 * change animates the scroller in the canvas pre-draw loop.
 */
package com.soldador.reader.page.crossword;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.soldador.biz.crossword.BizCrossword;
import com.soldador.biz.crossword.BizCrosswordBox;
import com.soldador.biz.crossword.UtilBizCrossword;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.animation.SAVpercent;
import com.soldador.lib.sleek.base.SleekBase;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.util.UtilSleekTouch;
import com.soldador.reader.canvas.Zcanvas;
import com.soldador.reader.page.ReaderPage;
import com.soldador.segment.io.StSegment;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.ui.main.StMainStyle;

import java.util.ArrayList;
import java.util.List;

public class ReaderCrosswordPage extends SleekBase {
    /**
     * Native field placed over the selected box; it is on mZcanvas only while mAddedEditText is
     * true.
     */
    private CrosswordEditText mEditText;

    private BizCrossword mCrossword;
    private Zcanvas mZcanvas;

    /**
     * Null when nothing is selected, which drawView and updateHighlightBoxList treat as no edit
     * mode.
     */
    private BizCrosswordBox mSelectedBox = null;
    /**
     * Holds the selected box plus every box reachable from it both ways along mDirection; rebuilt
     * by updateHighlightBoxList and drawn as shaded rectangles.
     */
    private List<BizCrosswordBox> mHighlightBoxList = new ArrayList<>(30);
    /**
     * Makes adding and removing mEditText on mZcanvas happen once each.
     */
    private boolean mAddedEditText = false;
    /**
     * While true, afterTextChanged does nothing, so text set by code does not move the selection.
     */
    private boolean mBlockTextEditListener = true;
    /**
     * Limits the "Started solving crossword" event to one per page instance.
     */
    private boolean mTrackedEvent = false;

    private UtilBizCrossword.Direction mDirection = UtilBizCrossword.Direction.EAST;

    private Paint mHighlightBoxPaint;
    private Paint mBoxTextPaint;


    public ReaderCrosswordPage(Zcanvas zcanvas, BizCrossword crossword) {
        super(false, false, false, 0);
        mZcanvas = zcanvas;
        mCrossword = crossword;

        // Initialize highlight paint
        mHighlightBoxPaint = new Paint();
        // Alpha 60 of 255 keeps the letters under the highlight readable.
        mHighlightBoxPaint.setColor(Color.argb(60, 114, 114, 114));

        // Initialize box text variables
        int textSize = StMainStyle.DIP_14;
        // Shared with the edit field so a typed letter looks like the drawn ones.
        Typeface textTypeface = StMainStyle.FONT_STORYTEL_EUCLID_REGULAR;

        mBoxTextPaint = new Paint();
        mBoxTextPaint.setColor(Color.BLACK);
        mBoxTextPaint.setAntiAlias(true);
        // With CENTER alignment the x given to drawText is the middle of the text.
        mBoxTextPaint.setTextAlign(Paint.Align.CENTER);
        mBoxTextPaint.setTextSize(textSize);
        mBoxTextPaint.setTypeface(textTypeface);

        // Initialize edit text
        initEditText(textSize, textTypeface);
    }



    ////////////////
    // DIRECTIONS //
    ////////////////

    private void toggleDirection() {
        // Passes the negation of the current isVertical flag to getNextDirection, then rebuilds
        // the highlight because the word depends on the direction.
        mDirection = mDirection.getNextDirection(!mDirection.isVertical());
        updateHighlightBoxList();
    }



    ////////////////////////////
    // BOX SELECTION LOGIC //
    ////////////////////////////

    private void setSelectedBox(BizCrosswordBox selectedBox) {
        // Without this block, setText below would fire afterTextChanged and jump straight to
        // another box.
        mBlockTextEditListener = true;

        // Show edit text
        if (selectedBox != null) {
            // A null argument, e.g. no box past the end of a word, leaves mSelectedBox and the
            // field position unchanged, and the current box's text is reloaded.
            mSelectedBox = selectedBox;
            updateHighlightBoxList();

            // Percent to pixels, e.g. percentX 0.25 on a 400 px wide sleek at sleekX 10 gives a
            // left edge of 110.
            mEditText.setSleekBounds(
                    sleekX + (float) (mSelectedBox.getPercentX() * sleekW),
                    sleekY + (float) (mSelectedBox.getPercentY() * sleekH),
                    (int) (mSelectedBox.getPercentWidth() * sleekW),
                    (int) (mSelectedBox.getPercentHeight() * sleekH));
        }

        // Fill edit text, and make sure to put the cursor at the end of the text input
        mEditText.getEditText().setText(mSelectedBox.getText());
        // The filter keeps at most one character, so position 1 puts the cursor after it.
        if (mSelectedBox.getText() != null && mSelectedBox.getText().length() > 0) {
            mEditText.getEditText().setSelection(1);
        }

        mBlockTextEditListener = false;
        // Scrolls toward the newly selected box.
        startAnimToBoxPos();
    }


    /**
     * Starts from the selected box and calls getNextBox backward and then forward until it returns
     * null.
     */
    private void updateHighlightBoxList() {
        mHighlightBoxList.clear();

        // An empty list means drawView shades nothing.
        if (mSelectedBox == null) {
            return;
        }

        mHighlightBoxList.add(mSelectedBox);

        BizCrosswordBox oppositeBox = UtilBizCrossword.getNextBox(mSelectedBox, mDirection.getOpposite());
        while (oppositeBox != null) {
            mHighlightBoxList.add(oppositeBox);
            oppositeBox = UtilBizCrossword.getNextBox(oppositeBox, mDirection.getOpposite());
        }

        BizCrosswordBox nextBox = UtilBizCrossword.getNextBox(mSelectedBox, mDirection);
        while (nextBox != null) {
            mHighlightBoxList.add(nextBox);
            nextBox = UtilBizCrossword.getNextBox(nextBox, mDirection);
        }

    }


    /**
     * If the selected box has no neighbour either way on the current axis, the direction is
     * toggled and the highlight is rebuilt.
     */
    private void validateDirection() {
        BizCrosswordBox nextBox = UtilBizCrossword.getNextBox(mSelectedBox, mDirection);
        BizCrosswordBox oppositeBox = UtilBizCrossword.getNextBox(mSelectedBox, mDirection.getOpposite());
        if (nextBox == null && oppositeBox == null) {
            toggleDirection();
        }
    }



    ///////////////////////
    // TOUCH SELECTION   //
    ///////////////////////

    public boolean handleCrosswordTouchStart(float touchX, float touchY) {
        // Touch entry point; it always takes the hit-test path.
        return innerHandleCrosswordTouchStart(touchX, touchY, true);
    }

    /**
     * Returns true only when a box is hit; with showKeyboard false it just clears the selection
     * and removes the edit field.
     */
    private boolean innerHandleCrosswordTouchStart(float touchX, float touchY, boolean showKeyboard) {
        // Kept so that touching the same box again toggles the direction.
        BizCrosswordBox previousSelectedBox = mSelectedBox;

        // Go through all boxes and look for a hit
        boolean evaluate;
        // Cleared first, so a touch that hits no box leaves nothing selected.
        mSelectedBox = null;
        updateHighlightBoxList();
        if (showKeyboard) {
            // ADJUST_NOTHING stops the window resizing or panning for the keyboard;
            // startAnimToBoxPos does the positioning.
            AppActivity.get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            evaluate = false;
            for (BizCrosswordBox box : mCrossword.getBoxes()) {
                float boxX = (float) (box.getPercentX() * sleekW);
                float boxY = (float) (box.getPercentY() * sleekH);
                float boxW = (float) (box.getPercentWidth() * sleekW);
                float boxH = (float) (box.getPercentHeight() * sleekH);
                // Uses the same pixel geometry as drawView, offset by sleekX and sleekY because no
                // canvas translate applies here.
                boolean boxWasTouched = UtilSleekTouch.isTouchInside(
                        touchX,
                        touchY,
                        sleekX + boxX,
                        sleekY + boxY,
                        boxW,
                        boxH);

                // The box WAS touched
                if (boxWasTouched) {
                    //Sets the page of the touched box as the current page
                    ReaderPage visibleReaderPage = mZcanvas.getPageHolder().getReaderPageImageFromId(box.getCrossword().getPage());
                    // If the lookup returns null, the current page stays as it was.
                    if(visibleReaderPage != null){
                        mZcanvas.getPageHolder().setPageCurrent(visibleReaderPage.getPageIndex());
                    }

                    //Blocks focus request
                    mZcanvas.setBlockRequestFocus();

                    setSelectedBox(box);

                    // mSelectedBox is non-null here, and equals returns false when
                    // previousSelectedBox is null.
                    if (mSelectedBox.equals(previousSelectedBox)) {
                        toggleDirection();
                    }
                    // Runs after the toggle, so a direction with no neighbours is switched again.
                    validateDirection();

                    evaluate = true;
                    // The first hit in getBoxes order wins.
                    break;
                }

            }
        } else {
            evaluate = false;
        }

        // On a miss or a clear, the field is removed once.
        if (!evaluate) {
            if (mAddedEditText) {
                mAddedEditText = false;
                mZcanvas.removeSleek(mEditText);
            }
        } else{
            CrosswordReaderTutorial.setBlockTutorialShow();
        }

        return evaluate;
    }

    /**
     * Always returns true; it adds the field only if absent and sends the tracking event on the
     * first addition.
     */
    public boolean handleCrosswordTouchEnd() {

        if (!mAddedEditText) {
            mAddedEditText = true;

            mZcanvas.addSleek(mEditText);

            // Track Started solving crossword (only the first time it appears)
            if (!mTrackedEvent) {
                mTrackedEvent = true;
                StSegment.track("Started solving crossword",
                        "issue_id", mZcanvas.getIssueId());
            }
        }


        //get focus and show keyboard no matter of previous state of view
        if (!mEditText.getEditText().hasFocus()) {
            // Requests focus only when the field lacks it, so the keyboard opens whatever the
            // view's earlier state was.
            mEditText.requestFocusAndShowKeyboard();
        }
        //Hide Top Panel Menu
        if (mZcanvas.isReaderMenuVisible()) {
            mZcanvas.setReaderMenuVisibilityExcludingFullscreen(false);
        }

        return true;
    }


    /**
     * Both axes use travel = start minus target, so each frame sets start minus travel times
     * percent, and at percent 1 the position equals the target.
     */
    private void startAnimToBoxPos() {
        final ReaderPage currReaderPage = mZcanvas.getZscroller().getCurrPage();
        final float startPosScale = mZcanvas.getZscroller().getScaleY();

        final float startPosTop = mZcanvas.getZscroller().getPosTop();
        // The target top is -(pY*pageH*scale - pY*canvasH/d), with d 4 in landscape and 2
        // otherwise; e.g. pY 0.5, pageH 2000, scale 1, canvasH 1000 in portrait gives -750, a
        // travel of 750 from a start of 0.
        final float travelPosTop;
        final float startPosLeft = mZcanvas.getZscroller().getPosLeft();

        // Travel is the distance from the start position to the target position
        travelPosTop = startPosTop - -((float) (mSelectedBox.getPercentY() * currReaderPage.getSleekH() * startPosScale) -
                (float) (mSelectedBox.getPercentY() * mZcanvas.getHeight() / (mZcanvas.getCanvasSettings().isScreenLandscape() ? 4.0 : 2.0)));

        // A box past the horizontal middle is anchored on its right edge, e.g. percentX 0.7 and
        // width 0.1 use 0.8; others use their left edge.
        float boxPercentX = (float) (mSelectedBox.getPercentX() > 0.5 ?
                (mSelectedBox.getPercentX() + mSelectedBox.getPercentWidth()) : mSelectedBox.getPercentX());
        //Scroller Scroll relative to Box (right left or middle)
        float totLeft = -(currReaderPage.getSleekW() * boxPercentX * startPosScale -
                boxPercentX * mZcanvas.getWidth()) -
                currReaderPage.getSleekX() * startPosScale;

        final float travelPosLeft = startPosLeft - totLeft;


        // Horizontal movement applies only when the scale differs from 1 and the screen is not
        // landscape; otherwise the left position is kept.
        final boolean visibilityX = startPosScale != 1.0f && !mZcanvas.getCanvasSettings().isScreenLandscape();

        setSleekAnimView(new SAVpercent(StMainStyle.ANIM_ANDROID_SHORT, true, System.currentTimeMillis(), new SAVpercent.PercentDrawView() {

            @Override
            public void percentDrawStart(
                    final float percent,
                    final Sleek sleek,
                    final Canvas canvas,
                    final SleekCanvasInfo info) {

                // This animation is run in the pre draw loop of Zcanvas
                mZcanvas.addPreDrawRun(preDrawInfo -> {
                    // start and travel were captured before the animation, so each frame sets an
                    // absolute position and frames do not add up.
                    if (visibilityX) {
                        mZcanvas.getZscroller().setPosAbsolute(startPosLeft - travelPosLeft * percent,
                                startPosTop - travelPosTop * percent);
                    } else {
                        mZcanvas.getZscroller().setPosAbsolute(mZcanvas.getZscroller().getPosLeft(),
                                startPosTop - travelPosTop * percent);
                    }
                });
            }

            @Override
            public void percentDrawEnd(
                    final float percent,
                    final Sleek sleek,
                    final Canvas canvas,
                    final SleekCanvasInfo info) {
            }

        }, ISleekDrawView.NO_DRAW));
    }



    /////////////////
    // EXIT        //
    /////////////////

    public BizCrosswordBox getSelectedCrosswordBox() {
        // Null when no box is selected.
        return mSelectedBox;
    }


    public void clearCrosswordEditMode() {

        // Read before the inner call, which nulls mSelectedBox.
        boolean clear = (mSelectedBox != null);

        // With showKeyboard false, no hit test is done; the selection and highlight are cleared
        // and the field is removed.
        innerHandleCrosswordTouchStart(0, 0, false);

        if (clear) {
            // Runs only if a box was selected before the clear.
            mZcanvas.clearNativeFocusView();
            if(!mZcanvas.isReaderMenuVisible()) {
                mZcanvas.setReaderMenuVisibility(false);
            }
        }
    }

    private void exitCrosswordEditMode() {
        // Queued into the Zcanvas pre-draw loop instead of running inside the current callback.
        addPreDrawSafe(mZcanvas, preDrawInfo -> {
            mZcanvas.getZscroller().setTouchedCrosswordBoxFalse();
            clearCrosswordEditMode();
        });
    }





    ////////////
    // DRAW   //
    ////////////

    @Override
    public void setSleekBounds(float left, float top, int width, int height) {
        super.setSleekBounds(left, top, width, height);

        // Field bounds are computed from the sleek bounds in setSelectedBox, so any bounds change
        // ends edit mode instead of leaving the field misplaced.
        exitCrosswordEditMode();
    }


    @Override
    public void drawView(Sleek sleek, Canvas canvas, SleekCanvasInfo canvasInfo) {
        // Translate canvas according to reader translation
        canvas.save();
        // After this translate, box coordinates are relative to the sleek origin, unlike the hit
        // test and setSelectedBox, which add sleekX and sleekY.
        canvas.translate(sleekX, sleekY);
        // The letter under a visible field is skipped so it is not drawn twice.
        boolean visibleEditText = mSelectedBox != null && mAddedEditText;
        int selectedEditRow = -1;
        int selectedEditColumn = -1;
        if (visibleEditText) {
            selectedEditRow = mSelectedBox.getRow();
            selectedEditColumn = mSelectedBox.getColumn();
        }

        // Draw boxes that are selected
        for (BizCrosswordBox box : mHighlightBoxList) {
            float boxX = (float) (box.getPercentX() * sleekW);
            float boxY = (float) (box.getPercentY() * sleekH);
            // The int casts truncate width and height to whole pixels, like the int sizes given to
            // the edit field.
            canvas.drawRect(
                    boxX,
                    boxY,
                    boxX + (int) (box.getPercentWidth() * sleekW),
                    boxY + (int) (box.getPercentHeight() * sleekH),
                    mHighlightBoxPaint);
        }

        // Go through all boxes and draw them
        for (BizCrosswordBox box : mCrossword.getBoxes()) {
            // Skip text-drawing for the edittext-area
            if (visibleEditText && selectedEditRow == box.getRow() && selectedEditColumn == box.getColumn()) {
                continue;
            }

            float boxX = (float) (box.getPercentX() * sleekW);
            float boxY = (float) (box.getPercentY() * sleekH);
            float boxW = (int) (box.getPercentWidth() * sleekW);
            float boxH = (int) (box.getPercentHeight() * sleekH);

            // Draw box text
            if (box.getText() != null) {
                float textX = boxX + boxW / 2.0f;
                // Baseline, e.g. boxH 40, ascent -14, descent 4: (40 + 14 - 2) / 2 = 26 px below
                // the box top.
                float textY = (float) (
                        boxY
                                + (boxH - mBoxTextPaint.ascent() - (mBoxTextPaint.descent() * 0.5f)) / 2.0f);
                canvas.drawText(box.getText(), textX, textY, mBoxTextPaint);
            }
        }
        canvas.restore();

        if (mAddedEditText) {
            // Keeps requesting redraws for as long as the field is on the canvas.
            canvasInfo.invalidate();
        }
    }




    /////////////////////
    // INIT EDIT TEXT  //
    /////////////////////


    private void initEditText(final int textSize, final Typeface textTypeface) {
        mEditText= new CrosswordEditText(
                AppActivity.get(),
                false,
                true,
                false,
                1);
        final EditText editText = mEditText.getEditText();
        // Transparent, unpadded and in the same font, so the field blends into the box.
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setBackground(null);
        editText.setClickable(false);
        editText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        editText.setTextColor(Color.BLACK);
        // NO_EXTRACT_UI stops the keyboard opening a fullscreen editor that would hide the grid.
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        editText.setTypeface(textTypeface);
        editText.setPadding(0, 0, 0, 0);


        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, final boolean hasFocus) {
                mEditText.refreshNativeBounds();
            }
        });

        // Enter listener to make sure that the keyboard is dismissed when Enter is pressed
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the IME Done action or a hardware Enter key.
                if ((actionId == EditorInfo.IME_ACTION_DONE) ||
                        (event != null &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // A hardware enter key reports both down and up; only the down event leaves edit mode.
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    exitCrosswordEditMode();
                    // Runs after edit mode is queued to close, with false passed to
                    // animBoundsTranslate.
                    mZcanvas.getZscroller().animBoundsTranslate(false);
                    return true;
                }
                return false;
            }
        });

        // Key listener that moves back to the previous box when delete is released
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on key release, after the deletion has gone through the filter.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {

                    String currentText = mSelectedBox.getText();
                    BizCrosswordBox previousBox = UtilBizCrossword.getNextBox(mSelectedBox, mDirection.getOpposite());

                    // If the current box is already empty, the previous box's letter is erased
                    // too, so repeated deletes walk back through the word clearing letters.
                    if (previousBox != null && currentText == null) {
                        previousBox.setText(null);
                    }
                    // At the start of a word previousBox is null and the selection stays where it
                    // is.
                    setSelectedBox(previousBox);
                }
                return false;
            }
        });


        //Change keyboard to a "clean" keyboard (no name suggestions etc)
        editText.setGravity(Gravity.CENTER);
        // CAP_CHARACTERS asks the keyboard for capitals; the AllCaps filter enforces them.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        editText.setSingleLine(true);

        // Add text listener for finding next box after text input
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // For user edits only: forward after typing a letter, backward after erasing one.
                if (!mBlockTextEditListener) {
                    UtilBizCrossword.Direction direction = TextUtils.isEmpty(s) ? mDirection.getOpposite() : mDirection;
                    BizCrosswordBox nextBox = UtilBizCrossword.getNextBox(mSelectedBox, direction);
                    setSelectedBox(nextBox);
                }
            }
        });


        // Keep only the last typed character and store it in the selected box
        InputFilter filter = new InputFilter() {
            // Stores into mSelectedBox as a side effect, so the model is up to date before
            // afterTextChanged moves the selection.
            public CharSequence filter(
                    final CharSequence src,
                    final int start,
                    final int end,
                    final Spanned dst,
                    final int dstart,
                    final int dend) {
                final String sourceString = src.toString();
                final String returnString;
                if (sourceString.length() > 0) {
                    // Typing into a filled box replaces its letter, e.g. a source of "AB" yields
                    // "B".
                    returnString = sourceString.substring(sourceString.length() - 1);
                } else {
                    // An empty source (a deletion) clears the box text; a null return tells
                    // TextView to accept the change as given.
                    returnString = null;
                }
                mSelectedBox.setText(returnString);
                return returnString;
            }
        };

        // Filters run in array order, so the custom filter sees and stores letters that are
        // already uppercase.
        InputFilter[] inputFilters = new InputFilter[]{ new InputFilter.AllCaps(), filter };
        editText.setFilters(inputFilters);
    }


}
