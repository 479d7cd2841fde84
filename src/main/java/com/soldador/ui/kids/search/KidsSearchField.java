/*
 * Toolbar of the search dialog: a tappable background, a close button at the right edge, and a
 * text label that appears once a query exists. Text is entered in a separate InputEditorDialog,
 * opened right at construction and again on each toolbar tap, prefilled with the last text. Its
 * result comes back through callbackRun.
 */
package com.soldador.ui.kids.search;

import com.soldador.lib.happening.RunObject;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.text.SleekText;
import com.soldador.main.R;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.sleekcanvas.base.SleekViewButton;
import com.soldador.ui.main.StMainStyle;

public class KidsSearchField extends SleekBaseComposite {

    private KidsSearchDialog searchDialog;
    private SleekText searchText;
    private String fieldText = "";
    private SleekViewButton closeButton;

    private boolean addedSearchText = false;
    private RunObject callbackRun = new RunObject() {
        @Override
        public Object r(Object object) {
            InputEditorCallback result = (InputEditorCallback) object;
            // Canceling before any text was ever set closes the whole search dialog. After that,
            // the label takes the returned text even on cancel, but a search runs only when not
            // canceled. For example, after searching "cat", typing "dog" and pressing back shows
            // "dog" while the results stay for "cat".
            if (!addedSearchText && result.canceled) {
                searchDialog.animateDismiss();
            } else {
                setFieldText(result.text);
                if (!result.canceled) {
                    execRemoteSearch(result.text);
                }
            }
            return null;
        }
    };

    public KidsSearchField(KidsSearchDialog searchDialog) {
        super(false, 0);
        this.searchDialog = searchDialog;
        SleekColorArea toolbarBg = new SleekColorArea(0xffF2F2F2, false, false, true, false, 0);
        toolbarBg.setResizeListener((sleek, sleekCanvasInfo) -> {
            sleek.setSleekBounds(0, 0, sleekCanvasInfo.width, StMainStyle.TOOLBAR_HEIGHT);
            calcBounds(null);
        });
        toolbarBg.getTouchHandler().setClickAction(null, null, () -> showEditorDialog());
        addSleek(toolbarBg);

        closeButton = new SleekViewButton(
                AppResources.getBitmap(R.drawable.kids_tobar_close_on),
                AppResources.getBitmap(R.drawable.kids_tobar_close_off),
                false, true, false, 1);
        closeButton.setClickActionRun(() -> searchDialog.animateDismiss());
        closeButton.setResizeListener((sleek, sleekCanvasInfo) -> {
            // Keeps the close button flush with the right edge: x is the canvas width minus the
            // button width.
            closeButton.setSleekBounds(sleekCanvasInfo.width - closeButton.getSleekW(), 0, closeButton.getSleekW(), closeButton.getSleekH());
        });
        addSleek(closeButton);

        searchText = new SleekText();

        showEditorDialog();
    }

    private void setFieldText(String text) {
        fieldText = text;
        searchText.setText(fieldText, 0xff333333, getCanvasWidth(), StMainStyle.TOOLBAR_HEIGHT, StMainStyle.DIP_20, -1, StMainStyle.FONT_LATO_LIGHT, 2, true, false);
        // Centers the label vertically in the toolbar; a 112 px toolbar with 40 px text gives y =
        // 36.
        searchText.setSleekBounds(StMainStyle.DIP_12, (StMainStyle.TOOLBAR_HEIGHT - searchText.getSleekH()) / 2f, 0, 0);
        // The label is added to the composite only the first time; later calls just update its
        // text and position.
        if (!addedSearchText) {
            addedSearchText = true;
            addSleek(searchText);
        }
    }

    private void showEditorDialog() {
        // The box background and text color match the toolbar, and fieldText prefills the last
        // entered text.
        InputEditorDialog mEditTextDialog = new InputEditorDialog(AppActivity.get(), InputEditorDialog.SCREEN_NORMAL,
                callbackRun, StMainStyle.TOOLBAR_HEIGHT, 0, 0, 0,
                fieldText, 0xffF2F2F2, 0xff333333, StMainStyle.DIP_20, StMainStyle.DIP_12);
        mEditTextDialog.show();
    }

    private void execRemoteSearch(String text) {
        searchDialog.execSearch(text);
    }
}
