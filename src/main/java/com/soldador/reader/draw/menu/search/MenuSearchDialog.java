/*
 * Shows a full-screen search overlay for one issue, with a top bar holding a back button, a native
 * text field and a clear button, and a scroll view of results below it. Typing schedules a search
 * 500 ms after the last edit, while Done or Enter searches at once, and both paths go through
 * execSearch. execSearch asks ApiPod for matches and, on the UI handler, fills the scroll view
 * with one MenuSearchResult row per hit, or shows an error or no-results label. Adding the dialog
 * to a parent registers a back-press listener and puts the native text field on the canvas, and
 * removing it undoes both.
 */
package com.soldador.reader.draw.menu.search;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.soldador.global.stpo.Ton;
import com.soldador.lib.happening.Happening;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.androidui.SleekNativeEditText;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.main.R;
import com.soldador.pod.api.ApiPod;
import com.soldador.pod.api.gson.issues.GSONissueSearch;
import com.soldador.reader.canvas.Zcanvas;
import com.soldador.reader.style.StZreaderStyle;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.pillar.IPillarBackPressed;
import com.soldador.support.pillar.StIPillarBackPressed;
import com.soldador.support.sleekcanvas.base.SleekNativeScrollView;
import com.soldador.support.sleekcanvas.base.SleekViewButton;
import com.soldador.ui.main.StMainStyle;

public class MenuSearchDialog extends SleekBaseComposite {

    // Fields
    private SleekNativeEditText mSearchEditText;
    private Zcanvas mZcanvas;
    
    private SleekViewText mLabelResult;
    private SleekNativeScrollView mScrollView;

    /**
     * Text whose results are pending or shown. It is reset to null when the field is emptied or a
     * request fails, so the same text can be searched again.
     */
    private String mLastSearchString;
    /**
     * Pending delayed request. Each new execSearch cancels it before clearing the results.
     */
    private Runnable mSearchRun;
    private int mIssueId;
    
    private HappeningListener mBackListener;
    
    /**
     * Height of the top bar, text field and result label, as two thirds of the menu image height,
     * truncated: 100 gives 66.
     */
    private int topMenuHeight = (int) (StZreaderStyle.MENU_BG_IMG_HEIGHT * 0.66);
    private SleekViewButton clearTextButton;
    
    // Constructor
    public MenuSearchDialog(Zcanvas zcanvas, int issueId) {
        super(true, 2147473647);

        mZcanvas = zcanvas;
        mIssueId = issueId;

        setDimensionIgnoreBounds(true);
        setLoadOnAdd(true);

        // Runs each time the dialog joins a parent. The back-pressed happening removes the dialog
        // and returns an IPillarBackPressed whose backPriority asks StIPillarBackPressed for a new
        // priority on every call.
        setParentDidAddListener((c, p) -> {
            IPillarBackPressed obj = new IPillarBackPressed() {
                @Override
                public int backPriority() {
                    return StIPillarBackPressed.getNextBackPriority();
                }

                @Override
                public boolean onBackPressed() {
                    return false;
                }
            };
            mBackListener = new HappeningListener(arg -> {
                parentRemove(true);
                return obj;
            }, IPillarBackPressed.ON_BACK_PRESSED, mSlkCanvas.getActivityId(), new int[] {mSlkCanvas.getActivityId(), mSlkCanvas.getUiParentId()}).startListening();
            // The native text field is put on the canvas only here and taken off in the remove
            // listener, so it exists only while the dialog is shown.
            mSlkCanvas.addSleek(mSearchEditText);
            mSearchEditText.requestFocusAndShowKeyboard();
        });

        setParentDidRemoveListener((c, p) -> {
            // Pairs with the listener started on add, so a removed dialog no longer reacts to back
            // presses.
            Happening.removeListener(mBackListener);
            mSlkCanvas.removeSleek(mSearchEditText);
        });

        getLayout().w(SL.W.PERCENT_CANVAS, 0, null, 1.0f).h(SL.H.PERCENT_CANVAS, 0, null, 1.0f);

        SleekColorArea bgArea = new SleekColorArea(0xFF131D2D, true, false, true, false, 0);
        bgArea.getTouchHandler().setClickActionNone();
        bgArea.getLayout().w(SL.W.MATCH_PARENT, 0, this).h(SL.H.MATCH_PARENT, 0, this);
        addSleek(bgArea);

        SleekColorArea topMenuBgArea = new SleekColorArea(0xFF131D2D, false, false, false, false, 0);
        // Keeps the top bar at the origin, full width and topMenuHeight tall, whenever the dialog
        // is resized.
        topMenuBgArea.setResizeListener((slk, info) -> slk.setSleekBounds(0f, 0f, info.width, topMenuHeight));
        addSleek(topMenuBgArea);
        
        SleekViewButton backButton = new SleekViewButton(AppResources.getBitmap(R.drawable.menu_back_ico), AppResources.getBitmap(R.drawable.menu_back_ico), false, true, false, 0);
        backButton.setClickActionRun(() -> {
            parentRemove(true);
        });
        backButton.getLayout().x(SL.X.ABSOLUTE, 0, null).y(SL.Y.POS_CENTER, 0, topMenuBgArea);
        addSleek(backButton);

        clearTextButton = new SleekViewButton(AppResources.getBitmap(R.drawable.menu_clear_ico), AppResources.getBitmap(R.drawable.menu_clear_ico), false, true, false, 0);
        // Emptying the text fires afterTextChanged, which clears the results and removes this
        // button again.
        clearTextButton.setClickActionRun(() -> {
            mSearchEditText.getEditText().setText("");
            mSearchEditText.requestFocusAndShowKeyboard();
        });

        mSearchEditText = new SleekNativeEditText(AppActivity.get(), true, true, false, 2147473648);
        mSearchEditText.getEditText().setHint(R.string.reader_search_placeholder);
        mSearchEditText.getEditText().setHintTextColor(0xFF747474);
        mSearchEditText.getEditText().setBackgroundColor(0xFF131D2D);
        mSearchEditText.getEditText().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        mSearchEditText.getEditText().setTextColor(Color.WHITE);
        mSearchEditText.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mSearchEditText.getEditText().setSingleLine(true);
        mSearchEditText.getEditText().setImeOptions(268435459);
        mSearchEditText.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, StMainStyle.DIP_14);
        mSearchEditText.getEditText().setTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR);
        mSearchEditText.getEditText().setOnFocusChangeListener((view, arg1) -> {
            mSearchEditText.refreshNativeBounds();
        });
        mSearchEditText.getEditText().setOnEditorActionListener((view, actionId, keyEvent) -> {
            // When a key event comes with the action, only its ACTION_DOWN is handled, so one
            // Enter press starts one search.
            if(keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }

            if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // Hides the keyboard, then searches without the 500 ms delay.
                InputMethodManager inputMethodManager = (InputMethodManager) AppActivity.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(mSearchEditText.getEditText().getWindowToken(), 0);
                execSearch(true, mSearchEditText.getEditText().getText().toString());
                return true;
            }

            return false;
        });
        mSearchEditText.getEditText().addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
            
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
            
            @Override
            public void afterTextChanged(Editable arg0) {
                String searchText = mSearchEditText.getEditText().getText().toString();
                // Every edit goes through the debounced path, and an empty string cancels any
                // pending request and clears the results.
                execSearch(false, searchText);
                // The clear button is shown only while there is text. The isAddedToParent checks
                // stop it being added or removed twice.
                if (TextUtils.isEmpty(searchText)) {
                    if (clearTextButton.isAddedToParent()){
                        removeSleek(clearTextButton);
                    }
                }
                else {
                    if (!clearTextButton.isAddedToParent()){
                        clearTextButton.getLayout().x(SL.X.EAST_OF, 0, mSearchEditText).y(SL.Y.POS_CENTER, 0, topMenuBgArea);
                        addSleek(clearTextButton);
                    }
                }
            }
        });
        mSearchEditText.getLayout().setPostApplyRun(info -> {
            // Leaves two back-button widths for the buttons: with a width of 1080 and a back
            // button of 120, the field starts at x 120 and is 840 wide, leaving room on the right
            // for the clear button.
            int rightMenuButtonW = backButton.getSleekW() + backButton.getSleekW();
            mSearchEditText.setSleekBounds(backButton.getSleekW(), 0.0f, info.width - rightMenuButtonW, topMenuHeight);
            mSearchEditText.getLayout().y(SL.Y.POS_CENTER, 0, topMenuBgArea);
        });

        mScrollView = new SleekNativeScrollView(AppActivity.get(), false, 0);
        // Fills the space below the top bar: a height of 1920 and a bar of 66 give y 66 and height
        // 1854.
        mScrollView.setResizeListener((slk, info) -> slk.setSleekBounds(0.0f, topMenuBgArea.getSleekH(), topMenuBgArea.getSleekW(), info.height - topMenuBgArea.getSleekH()));
        addSleek(mScrollView);

        mLabelResult = new SleekViewText(true, false, false, 0);
        mLabelResult.getLayout().x(SL.X.PARENT_LEFT, 0, mScrollView).y(SL.Y.PARENT_TOP, 0, mScrollView).w(SL.W.MATCH_PARENT, 0, mScrollView).h(SL.H.ABSOLUTE, topMenuHeight, null);
        mLabelResult.setTextAlignVertInt(2);
        mLabelResult.setTextString("").setTextColor(0xFFFFFFFF).setTextAlignInt(2).setTextSize(StMainStyle.DIP_20).setTextLineHeight(StMainStyle.DIP_24).setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR).initText();
        // The red background starts fully transparent. It becomes visible only when
        // setLabelResultState fades its paint from 255 toward 100 over 500 ms.
        mLabelResult.setBackgroundColor(Color.RED);
        mLabelResult.getBackgroundPaint().setAlpha(0);
        addSleek(mLabelResult);

    }

    /**
     * An error takes priority over no-results. With both false the label is emptied, its fade
     * stopped and its background hidden again. initText applies whichever text was set.
     */
    private void setLabelResultState(boolean isError, boolean isNoResult) {
        if (isError) {
            mLabelResult.setTextString(Ton.get().failedApiCallGenericMsg());
            mLabelResult.setSleekAnimView(new SAVfade(255, 100, 500L, mLabelResult.getBackgroundPaint(), ISleekDrawView.NO_DRAW));
        }
        else if (isNoResult) {
            mLabelResult.setTextString(AppResources.getString(R.string.search_no_results));
            mLabelResult.setSleekAnimView(new SAVfade(255, 100, 500L, mLabelResult.getBackgroundPaint(), ISleekDrawView.NO_DRAW));
        }
        else {
            mLabelResult.setSleekAnimView(null);
            mLabelResult.setTextString("");
            mLabelResult.getBackgroundPaint().setAlpha(0);
        }
        mLabelResult.initText();
    }

    private void execSearch(boolean now, final String searchString) {
        // Returns early for the same text as the last search. This stops the debounced edit after
        // a Done search from fetching twice, and it leaves any pending request for that text in
        // place.
        if (searchString != null && searchString.equals(mLastSearchString)) {
            return;
        }
        if (mSearchRun != null) {
            AppActivity.getUiHandler().removeCallbacks(mSearchRun);
        }
        // Old results and messages are cleared before any new query, so stale rows never stay up
        // while the user types.
        setLabelResultState(false, false);
        mScrollView.removeSleekAll();
        if (TextUtils.isEmpty(searchString)) {
            mLastSearchString = null;
            return;
        }
        mLastSearchString = searchString;
        // The request is wrapped in a Runnable so it can be run now or posted later. Its listener
        // is delivered on the UI handler.
        mSearchRun = () -> ApiPod.get().GETissuesSearch(mIssueId, searchString).
                addListener(arg -> {
                    // Ignore the response if the dialog is gone or a newer search has started
                    if (!addedToParent) {
                        return;
                    }
                    if (!searchString.equals(mLastSearchString)) {
                        return;
                    }
                    // Empties the list again before filling it, so only this response's rows
                    // remain.
                    mScrollView.removeSleekAll();
                    if (arg.isFailed()) {
                        // Clearing the last string lets the same text be retried. The label shows
                        // the error message, because isError is checked first.
                        mLastSearchString = null;
                        setLabelResultState(true, true);
                        return;
                    }
                    if (arg.getPayload().data().results.size() == 0) {
                        setLabelResultState(false, true);
                        return;
                    }
                    setLabelResultState(false, false);
                    int ind = 0;
                    for (GSONissueSearch result : arg.getPayload().data().results) {
                        MenuSearchResult newSearchResult = new MenuSearchResult(mZcanvas, this, result.page, result.result);
                        // Rows are stacked by index: with a CELL_HEIGHT of 600 px the third result
                        // (ind 2) sits at y 1200.
                        newSearchResult.setSleekBounds(newSearchResult.getSleekX(), (float)(ind * MenuSearchResult.CELL_HEIGHT), newSearchResult.getSleekW(), newSearchResult.getSleekH());
                        mScrollView.addSleek(newSearchResult);
                        ind++;
                    }
                }, AppActivity.getUiHandler());
        // An immediate search runs inline and drops its reference. A delayed one waits 500 ms, and
        // another edit before then cancels it through removeCallbacks.
        if (now) {
            mSearchRun.run();
            mSearchRun = null;
            return;
        }
        AppActivity.getUiHandler().postDelayed(mSearchRun, 500L);
    }

}
