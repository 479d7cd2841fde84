/*
 * Options dialog with two switch rows for the reader's view. One shows or hides the thumbnail
 * spread slider and the other turns two-page spread mode on or off. Each row starts from the
 * canvas settings and calls back into Zcanvas when flipped.
 */
package com.soldador.reader.draw.menu.options;

import com.soldador.lib.sleek.layout.SL;
import com.soldador.main.R;
import com.soldador.reader.canvas.Zcanvas;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.sleekcanvas.base.SleekViewButton;

public
class MenuViewOptionsDialog extends MenuBaseOptionsDialog {

    public
    MenuViewOptionsDialog(final Zcanvas zcanvas, final SleekViewButton pToggleButton) {

        // Four title-bar heights hold the two rows, each two title-bar heights tall.
        super(pToggleButton, AppResources.getString(R.string.reader_view_options), TOP_AREA_HEIGHT * 4);

        // Thumbnails
        MenuOptionToggle owerView = new MenuOptionToggle(
                AppResources.getString(R.string.reader_view_options_thumbnails),
                AppResources.getString(R.string.reader_view_options_thumbnails_text),
                zcanvas.getCanvasSettings().isSpreadSliderVisible(),
                AppResources.getBitmap(R.drawable.reader_settings_thumbnails_ico),
                AppResources.getBitmap(R.drawable.reader_settings_thumbnails_ico),
                () -> {

                    // The row has already flipped its own switch; this call only asks the canvas
                    // to change the slider.
                    zcanvas.menuSpreadSlider();
                }
        );

        owerView.
                getLayout().
                w(SL.W.ABSOLUTE, WIDTH_FIXED, null).
                h(SL.H.ABSOLUTE, TOP_AREA_HEIGHT + TOP_AREA_HEIGHT, null);
        mScrollView.addSleek(owerView);

        // Show two pages
        MenuOptionToggle towPage = new MenuOptionToggle(
                AppResources.getString(R.string.reader_view_options_show_two_pages),
                AppResources.getString(R.string.reader_view_options_show_two_pages_text),
                zcanvas.getCanvasSettings().isSpreadMode(),
                AppResources.getBitmap(R.drawable.reader_settings_twopages_ico),
                AppResources.getBitmap(R.drawable.reader_settings_twopages_ico),
                () -> {

                    zcanvas.menuTwoPage();
                }
        );

        // Placed directly under the thumbnails row.
        towPage.
                getLayout().
                y(SL.Y.SOUTH_OF, 0, owerView).
                w(SL.W.ABSOLUTE, WIDTH_FIXED, null).
                h(SL.H.ABSOLUTE, TOP_AREA_HEIGHT + TOP_AREA_HEIGHT, null);
        mScrollView.addSleek(towPage);
    }

}
