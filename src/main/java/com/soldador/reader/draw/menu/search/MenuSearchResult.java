/*
 * Builds one tappable search-result row, with the page thumbnail on the left and the matched text
 * on the right. Tapping the row closes the search dialog and jumps the reader to that page when
 * the page holder finds it. The thumbnail is taken from the page holder's cache. While the row has
 * a parent, it listens for the thumb-loaded event for its page and reloads the image before the
 * next draw. getSpanText removes the {{ }} markers from the server snippet and colors the text
 * they enclosed.
 */
package com.soldador.reader.draw.menu.search;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.widget.TextView;

import com.soldador.lib.happening.Happening;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.androidui.SleekNativeWrappedView;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.reader.canvas.Zcanvas;
import com.soldador.reader.page.ReaderPage;
import com.soldador.reader.page.cache.ThumbCacheEagerLoad;
import com.soldador.statik.SoldadorBg;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppPx;
import com.soldador.support.compat.CompatScreen;
import com.soldador.support.sleekcanvas.base.SleekViewDrawable;
import com.soldador.support.sleekcanvas.sleekviews.SleekAsyncImage;
import com.soldador.ui.main.StMainStyle;
import com.soldador.ui.rudi.view.RudiPlaceholderDrawable;

import java.util.ArrayList;

public class MenuSearchResult extends SleekBaseComposite {
    
    // Statics
    public static int CELL_HEIGHT = AppPx.fromDip(200);
    
    // Fields
    private SleekViewDrawable mPlaceholder;
    private SleekAsyncImage mCoverImage;
    private HappeningListener mThumbLoadListener;
    
    // Constructor
    public MenuSearchResult(final Zcanvas zcanvas, final MenuSearchDialog searchDialog, final int pageIndex, String searchResultText) {
        super(false, 0);
        
        setDimensionIgnoreBounds(true);
        setLoadOnAdd(true);
        
        // Cover height leaves one large padding of the row free: a row of 600 gives 600 minus
        // PADDING_LARGE.
        int coverH = CELL_HEIGHT - StMainStyle.PADDING_LARGE;
        
        getLayout().w(SL.W.PERCENT_CANVAS, CompatScreen.getNavigationBarWidth(AppActivity.get()), null, 1f).h(SL.H.ABSOLUTE, CELL_HEIGHT, null);
        
        SleekColorArea bgArea = new SleekColorArea(0xFF2FB798, true, false, true, false, 0);
        // The highlight starts invisible and appears only through the touch fades.
        bgArea.getPaint().setAlpha(0);
        bgArea.getLayout().y(SL.Y.ABSOLUTE, 0, null).w(SL.W.MATCH_PARENT, 0, this).h(SL.H.MATCH_PARENT, 0, this);
        // The first two actions fade the highlight from its current alpha to 155 and back to 0.
        // The third closes the dialog without animation and navigates.
        bgArea.getTouchHandler().setClickAction(() -> {
            bgArea.setSleekAnimView(new SAVfade(bgArea.getPaint().getAlpha(), 155, 250L, bgArea.getPaint(), ISleekDrawView.NO_DRAW));
        }, () -> {
            bgArea.setSleekAnimView(new SAVfade(bgArea.getPaint().getAlpha(), 0, 250L, bgArea.getPaint(), ISleekDrawView.NO_DRAW));
        }, () -> {
            searchDialog.parentRemove(false);
            ReaderPage rp = zcanvas.getPageHolder().getReaderPageImageFromId(pageIndex);
            // If no page matches the index, the tap only closes the dialog.
            if (rp != null) {
                zcanvas.getPageHolder().goToReaderPage(rp, true);
            }
        });
        addSleek(bgArea);
        
        mPlaceholder = new SleekViewDrawable(new RudiPlaceholderDrawable(), false, false, false, 0);
        // Loader callback that returns null while the thumbnail is not yet cached. Otherwise it
        // resizes the cover to the thumbnail's aspect: 600x900 with coverH 560 gives a width of
        // 373.
        mCoverImage = new SleekAsyncImage(SoldadorBg.get().poolThumbImage(), imgView -> {
            Bitmap bmp = zcanvas.getPageHolder().getThumbFromCache(pageIndex);
            if(bmp == null) {
                return null;
            }
            float aspectRatio = (float)bmp.getWidth() / (float)bmp.getHeight();
            mCoverImage.setSleekBounds(mCoverImage.getSleekX(), mCoverImage.getSleekY(),(int)(aspectRatio * coverH), coverH);
            requestLayout();
            return bmp;
        }, true, 0, false, false, true, 0);
        // The bitmap comes from the page holder's thumbnail cache, so unloading this view must not
        // recycle it.
        mCoverImage.setRecycleBitmapOnUnload(false);
        mCoverImage.getPaint().setAlpha(0);
        mCoverImage.setDoneLoadRun(info -> {
            // When nothing was loaded, the image is unloaded so that the thumb-loaded listener can
            // load it again later.
            if (!mCoverImage.isBitmapLoaded()) {
                mCoverImage.onSleekUnload();
                return;
            }
            // Fades in only from fully transparent, so a reload of an image already shown does not
            // restart the fade.
            if (mCoverImage.getPaint().getAlpha() == 0) {
                mCoverImage.setSleekAnimView(new SAVfade(0, 255, 250L, mCoverImage.getPaint(), ISleekDrawView.NO_DRAW));
            }
        });
        
        mCoverImage.getPaint().setFilterBitmap(true);
        mCoverImage.getPaint().setDither(true);
        
         // Set default cover size
        mCoverImage.setSleekBounds(StMainStyle.PADDING_LARGE, StMainStyle.PADDING_SMALL, StMainStyle.DIP_20, coverH);
        
        // The DIP_20 width stays in place unless page 1's size is known, in which case the cover
        // takes that page's aspect: 1200x1800 with coverH 560 gives 373.
        Point defPageSize = zcanvas.getPageSize(1);
        if(defPageSize != null) {
            float aspectRatio = (float)defPageSize.x / (float)defPageSize.y;
            mCoverImage.setSleekBounds(mCoverImage.getSleekX(), mCoverImage.getSleekY(),(int)(aspectRatio * coverH), coverH);
        }
        
        // The placeholder copies the cover's bounds as they are now. It is not resized later when
        // a thumbnail changes the cover width.
        mPlaceholder.setSleekBounds(mCoverImage.getSleekX(), mCoverImage.getSleekY(), mCoverImage.getSleekW(), mCoverImage.getSleekH());
        addSleek(mPlaceholder);
        addSleek(mCoverImage);

        final SleekNativeWrappedView<TextView> labelTitle = new SleekNativeWrappedView<>(AppActivity.get(), new TextView(AppActivity.get()), false, false, false, 0);
        // This is null only for null text, and then the TextView is left empty.
        Spannable spanText = getSpanText(searchResultText);
        if(spanText != null) {
            labelTitle.getWrappedView().setText(spanText);
        }
        labelTitle.getWrappedView().setTextColor(0xFFFFFFFF);
        labelTitle.getWrappedView().setTextSize(TypedValue.COMPLEX_UNIT_PX, StMainStyle.DIP_20);
        labelTitle.getWrappedView().setTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR);
        labelTitle.getWrappedView().setSingleLine(false);
        labelTitle.getWrappedView().setEllipsize(TextUtils.TruncateAt.END);
        labelTitle.getWrappedView().setLines(7);
        labelTitle.getLayout().x(SL.X.EAST_OF, StMainStyle.PADDING_LARGE, mCoverImage).y(SL.Y.PARENT_TOP, 0, mCoverImage).h(SL.H.MATCH_PARENT, 0, mCoverImage).setPostApplyRun(info -> {
            // Width is the row width minus the cover's right edge and two large paddings (the gap
            // already given by EAST_OF and a right margin). With a row of 1080, a cover at x 32
            // that is 373 wide, and padding 32, the result is 611.
            labelTitle.setSleekBounds(labelTitle.getSleekX(), labelTitle.getSleekY(), bgArea.getSleekW() - (int) mCoverImage.getSleekX() - mCoverImage.getSleekW() - StMainStyle.PADDING_LARGE - StMainStyle.PADDING_LARGE, labelTitle.getSleekH());
        });

        addSleek(labelTitle);
        
        SleekColorArea bottomBorder = new SleekColorArea(0xFF353540, true, false, false, false, 0);
        // The border is inset by one large padding on the left and made two paddings narrower, so
        // it matches the gap on the right.
        bottomBorder.getLayout().x(SL.X.ABSOLUTE, StMainStyle.PADDING_LARGE, null).y(SL.Y.PARENT_BOTTOM, 0, bgArea).w(SL.W.MATCH_PARENT, StMainStyle.PADDING_LARGE + StMainStyle.PADDING_LARGE, this).h(SL.H.ABSOLUTE, StMainStyle.DIP_1, null);
        addSleek(bottomBorder);
        
        // ### Thumb reload listener ###
        setParentDidAddListener((c, p) -> {
            // Drops any listener from an earlier add, so re-adding the row never leaves two
            // listeners.
            Happening.removeListener(mThumbLoadListener);
            // The event is ignored once a bitmap is loaded, when its argument is not an Integer,
            // or when it names another page. Otherwise the cover is unloaded and reloaded in the
            // canvas's pre-draw step.
            mThumbLoadListener = new HappeningListener(arg -> {
                if (mCoverImage.isBitmapLoaded()) {
                    return null;
                }
                if (!(arg instanceof Integer)) {
                    return null;
                }
                if (((Integer)arg).intValue() != pageIndex) {
                    return null;
                }
                c.addPreDrawRun(info2 -> {
                    mCoverImage.onSleekUnload();
                    mCoverImage.onSleekLoad(info2);
                    requestLayout();
                });
                return null;
            }, ThumbCacheEagerLoad.EVENT_THUMB_LOADED, AppActivity.getActivityId(), new int[0]);
            Happening.addListener(mThumbLoadListener);
        });

        setParentDidRemoveListener((c, p) -> {
            // ### Thumb reload listener ###
            Happening.removeListener(mThumbLoadListener);
            // Nulling the field means a later removeListener call from the add path gets null and
            // no longer has the old listener.
            mThumbLoadListener = null;
        });
    }

    /**
     * Each {{ }} pair is removed from the text, and its start and end in the shortened text are
     * recorded. The end moves back by 2 for the removed "{{". For "a {{bc}} d" the markers give
     * open 2 and close 6, the text becomes "a bc d", and the span (2,4) colors "bc". The search
     * then resumes from that end.
     */
    public static Spannable getSpanText(String source) {
        if(source == null) {
            return null;
        }
        // Parse the span boundaries
        ArrayList<Point> polls = new ArrayList<Point>();
        int openFlagIndex = source.indexOf("{{");
        // A "{{" with no "}}" after it ends the loop, leaving that marker and the rest of the text
        // unchanged.
        int closeFlagIndex = source.indexOf("}}", openFlagIndex);
        while (openFlagIndex > -1 && closeFlagIndex > -1) {
            source = source.substring(0, openFlagIndex) + source.substring(openFlagIndex + 2, closeFlagIndex) + source.substring(closeFlagIndex + 2);
            polls.add(new Point(openFlagIndex, closeFlagIndex -= 2));
            openFlagIndex = source.indexOf("{{", closeFlagIndex);
            closeFlagIndex = source.indexOf("}}", openFlagIndex);
        }
        Spannable n = new SpannableString(source);
        for (Point p : polls) {
            n.setSpan(new ForegroundColorSpan(0xFF2FB798), p.x, p.y, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return n;
    }

}
