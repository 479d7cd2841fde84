/*
 * Builds the top block of the table-of-contents dialog: a cover thumbnail, the reading title and
 * issue description to its right, a row of column labels, then one item per article stacked below.
 * Sizes come from the real screen size and from page 1's dimensions. The text views fix their
 * widths in post-apply callbacks that read the cover's width, which is set directly in this
 * constructor. Each article item is placed south of the one before it, starting under the contents
 * label. A colour area added last re-measures the whole composite on resize and stretches to its
 * full width and height.
 */
package com.soldador.reader.draw.menu.toc;

import android.graphics.Color;
import android.graphics.Point;

import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.main.R;
import com.soldador.pod.api.gson.issues.GSONissueForReader;
import com.soldador.reader.canvas.Zcanvas;
import com.soldador.reader.page.ReaderPage;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.compat.CompatScreen;
import com.soldador.support.sleekcanvas.sleekviews.SleekImageIcon;
import com.soldador.ui.main.StMainStyle;

import java.util.Locale;

@SuppressWarnings("Convert2Lambda")
class MenuTocHeader extends SleekBaseComposite {

    MenuTocHeader(final MenuTocDialog dialog, final Zcanvas zcanvas) {
        super(false, 0);

        this.setLoadOnAdd(true);

        Point os = CompatScreen.getDeviceRealScreenSize(AppActivity.get());
        // Taking the shorter side makes the choice below the same in portrait and landscape.
        int minSize = (os.y < os.x) ? os.y : os.x;

        // Screens whose shorter side is under five DIP_100 get the small cover height (DIP_100 +
        // DIP_20). Larger screens get the tall one (two DIP_100 plus DIP_40).
        int mainH = (minSize < (StMainStyle.DIP_100*5)) ? StMainStyle.DIP_100+StMainStyle.DIP_20 : StMainStyle.DIP_100+StMainStyle.DIP_100+StMainStyle.DIP_40;

        // This may be null when page 1's size is not known yet; the else branch below covers that
        // case.
        Point fullSize = zcanvas.getPageSize(1);

        SleekImageIcon coverImage = new SleekImageIcon(
                zcanvas.getPageHolder().getThumbFromCache(1),
                false, true, false, 0
        );
        // Width keeps the page's aspect ratio at height mainH. For example, a 1000x1400 page with
        // mainH 240 gives (int)(240 * 0.714...) = 171. Without a page size, a fixed 0.75 ratio
        // gives 180.
        if(fullSize != null) coverImage.setSleekBounds(
                StMainStyle.PADDING_LARGE,
                StMainStyle.PADDING_LARGE,
                (int) (mainH * ((float) fullSize.x / (float) fullSize.y)),
                mainH
        );
        else coverImage.setSleekBounds(
                StMainStyle.PADDING_LARGE,
                StMainStyle.PADDING_LARGE,
                (int) (mainH * 0.75f),
                mainH
        );
        // Tapping the cover closes the dialog before navigating to page id 1.
        coverImage.getTouchHandler().setClickAction(null, null, () -> {
            dialog.dismissDialog();
            // While we EXIT, GO TO COVER PAGE GOING FORWARDS!
            ReaderPage coverPage = dialog.getZcanvas().getPageHolder().getReaderPageImageFromId(1);
            // If the holder has no page with id 1, the tap only closes the dialog.
            if(coverPage != null) {
                dialog.getZcanvas().getPageHolder().goToReaderPage(coverPage, true);
            }
        });
        // Filtering and dithering smooth the thumbnail, which is drawn at mainH rather than at its
        // own pixel size.
        coverImage.getPaint().setFilterBitmap(true);
        coverImage.getPaint().setDither(true);
        addSleek(coverImage);

        // The title sits right of the cover, with its top aligned to the cover's top.
        SleekViewText headerTitle = new SleekViewText(true, false, false, 0);
        headerTitle
                .getLayout()
                .x(SL.X.EAST_OF, StMainStyle.PADDING_LARGE, coverImage)
                .y(SL.Y.PARENT_TOP, 0, coverImage)
                .setPostApplyRun(canvasInfo -> {
            // Width is the canvas width minus the cover width minus three large paddings (cover
            // left margin, cover gap, right margin). For example, 1080 - 171 - 3*30 = 819.
            headerTitle.setSleekBounds(
                    headerTitle.getSleekX(),
                    headerTitle.getSleekY(),
                    canvasInfo.width - coverImage.getSleekW() - (StMainStyle.PADDING_LARGE*3),
                    StMainStyle.DIP_40
            );
        });
        headerTitle.setWrapHeight(true);
        headerTitle
                .setTextString(zcanvas.getFullReadingTitle())
                .setTextColor(Color.WHITE)
                .setTextAlignInt(0)
                .setTextSize(StMainStyle.DIP_18)
                .setTextLineHeight(StMainStyle.DIP_20)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        addSleek(headerTitle);

        SleekViewText headerDescription = new SleekViewText(true, false, false, 0);
        headerDescription
                .getLayout()
                .x(SL.X.EAST_OF, StMainStyle.PADDING_LARGE, coverImage)
                .y(SL.Y.SOUTH_OF, StMainStyle.PADDING_LARGE, headerTitle)
                .setPostApplyRun(canvasInfo -> {
            // Same width rule as the title, but with the full canvas height as the starting
            // height.
            headerDescription.setSleekBounds(
                    headerDescription.getSleekX(),
                    headerDescription.getSleekY(),
                    canvasInfo.width - coverImage.getSleekW() - (StMainStyle.PADDING_LARGE*3),
                    canvasInfo.height
            );
        });
        headerDescription.setWrapHeight(true);


        headerDescription
                .setTextString(zcanvas.getIssueDescription())
                .setTextColor(Color.WHITE)
                .setTextAlignInt(0)
                .setTextSize(StMainStyle.DIP_14)
                .setTextLineHeight(StMainStyle.DIP_18)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        addSleek(headerDescription);

        SleekViewText headerContent = new SleekViewText(true, false, false, 0);
        headerContent
                .getLayout()
                .x(SL.X.PARENT_LEFT, 0, coverImage)
                .setPostApplyRun(canvasInfo -> {
            // The contents label goes one padding below whichever ends lower, the cover or the
            // description. For example, a cover bottom of 270 and a description bottom of 400 put
            // it at 400 + padding.
            float h = coverImage.getSleekY() + coverImage.getSleekH();
            if(h < (headerDescription.getSleekY() + headerDescription.getSleekH())) h = headerDescription.getSleekY() + headerDescription.getSleekH();

            // Takes the left half of the canvas, minus a padding, leaving the right half for the
            // page label.
            headerContent.setSleekBounds(
                    headerContent.getSleekX(),
                    h+StMainStyle.PADDING_LARGE,
                    (int) (canvasInfo.width/2f)-StMainStyle.PADDING_LARGE,
                    StMainStyle.DIP_40
            );
        });
        headerContent
                .setTextString(AppResources.getString(R.string.reader_contents).toUpperCase(Locale.ENGLISH))
                .setTextColor(Color.WHITE)
                .setTextAlignInt(0)
                .setTextSize(StMainStyle.DIP_18)
                .setTextLineHeight(StMainStyle.DIP_20)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        addSleek(headerContent);

        SleekViewText headerPage = new SleekViewText(true, false, false, 0);
        // The page label copies the contents label's row, width and height, but is anchored to the
        // parent's right edge.
        headerPage
                .getLayout()
                .x(SL.X.PARENT_RIGHT, 0, headerDescription)
                .y(SL.Y.PARENT_TOP, 0, headerContent)
                .w(SL.W.MATCH_PARENT, 0, headerContent)
                .h(SL.H.MATCH_PARENT, 0, headerContent);
        headerPage
                .setTextString(AppResources.getString(R.string.general_page).toUpperCase(Locale.ENGLISH))
                .setTextColor(Color.WHITE)
                .setTextAlignInt(1)
                .setTextSize(StMainStyle.DIP_18)
                .setTextLineHeight(StMainStyle.DIP_20)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        addSleek(headerPage);

        zcanvas.getArticles();

        MenuTocHeaderItem prev = null;

        // Each article becomes one tappable row carrying its title, start page and article id.
        for (GSONissueForReader.Article article : zcanvas.getArticles()) {
            MenuTocHeaderItem item = new MenuTocHeaderItem(
                    dialog,
                    article.title,
                    article.startPage,
                    article.articleId
            );
            // Rows share the contents label's height. Rows span the canvas width, with two large
            // paddings passed to the layout.
            item
                    .getLayout()
                    .x(SL.X.ABSOLUTE, StMainStyle.PADDING_LARGE, null)
                    .w(SL.W.PERCENT_CANVAS, StMainStyle.PADDING_LARGE * 2, null, 1.0f)
                    .h(SL.H.MATCH_PARENT, 0, headerContent);

            // The first row hangs under the contents label; each later row hangs under the
            // previous row.
            if (prev == null)
                item.getLayout().y(SL.Y.SOUTH_OF, 0, headerContent);
            else
                item.getLayout().y(SL.Y.SOUTH_OF, 0, prev);

            addSleek(item);
            prev = item;
        }

        SleekColorArea bottomColorSpace = new SleekColorArea(0, false, false, false, false, 0);
        bottomColorSpace.setResizeListener((sleek, canvasInfo) -> {
            // Collapsing to zero first lets calcBounds measure the other children alone. Otherwise
            // this area's old height would feed back into the composite's height, which could then
            // never shrink. The area is then stretched to that height, and bounds are recalculated
            // to include it.
            sleek.setSleekBounds(0, 0, 0, 0);
            calcBounds(null);
            sleek.setSleekBounds(0, 0, canvasInfo.width, getSleekH());
            calcBounds(null);
        });
        addSleek(bottomColorSpace);
    }
}
