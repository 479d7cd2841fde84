/*
 * Draws a magazine header on a canvas, with a title, a description that can be expanded and a
 * favorite toggle. The constructor lays every element out against a transparent info section, and
 * loadData later fills in the text and the stored favorite state. Each layout pass of the
 * description measures its wrapped height, and loadExpandedStateUI then either grows the label or
 * lays a "view more" strip over its last line, and updates the minimum height. Tapping the
 * favorite area spins the icon and calls setFavoritedMagazine, which writes the change
 * asynchronously. The UI changes only when the data store callback reports success;
 * pendingFavoriteAction blocks overlapping writes in the meantime.
 */
package com.soldador.ui.titleinfo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.soldador.datastore.magazines.MagazineDataStore;
import com.soldador.datastore.magazines.MagazinePojo;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.SleekParam;
import com.soldador.lib.sleek.base.image.SleekBaseIcon;
import com.soldador.lib.sleek.base.scroller.SleekScrollerBase;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.contract.ISleekAnimView;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.main.R;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.pillar.StPillar;
import com.soldador.ui.main.StMainStyle;

public class CompactHeaderView extends SleekCanvas {

    private SleekViewText mTitleLabel;
    private SleekViewText mDescLabel;
    private DescOverflowArea mDescOverflowArea;
    /**
     * mDescCanExpand is recomputed by the description's post-apply run, and mDescExpanded is
     * flipped by taps on the description; loadExpandedStateUI reads both.
     */
    private boolean mDescCanExpand = false;
    private boolean mDescExpanded = false;
    private SleekColorArea mFavoriteIconCircle;
    private SleekBaseIcon mFavoriteIcon;
    private SleekViewText favoritedIconLabel;

    /**
     * -1 means no magazine is loaded yet, and setFavoritedMagazine ignores requests until loadData
     * stores a real id.
     */
    private int magazineId = -1;
    private boolean favoritedMagazine;
    /**
     * Set while a favorite write is in flight and cleared in the data store callback; both the
     * click action and setFavoritedMagazine return early while it is true.
     */
    private boolean pendingFavoriteAction = false;

    /**
     * The last height passed to setMinimumHeight by loadExpandedStateUI, kept so the view is only
     * updated when the measured height changes.
     */
    private int mHeaderViewHeight;

    public CompactHeaderView(Context context) {
        super(context);
        setId(StPillar.generateAndroidViewId());

        setSleekScroller(new SleekScrollerBase(true));
        setBackgroundColor(Color.TRANSPARENT);

        // Sections
        SleekColorArea sectionInfo = new SleekColorArea(Color.TRANSPARENT, false, SleekParam.DEFAULT.newPriority(getDrawPrioNext()));
        // The title, the description and the favorite section are all positioned relative to this
        // transparent section, which starts DIP_16 from the left and DIP_8 from the top.
        sectionInfo.getLayout()
                .x(SL.X.ABSOLUTE, StMainStyle.DIP_16, null)
                .y(SL.Y.ABSOLUTE, StMainStyle.DIP_8, null)
                .w(SL.W.PERCENT_CANVAS, StMainStyle.DIP_16 + StMainStyle.DIP_16, null, 1f)
                .h(SL.H.PERCENT_CANVAS, 0, null, 1f);
        addSleek(sectionInfo);

        // The width of the favorite column: a 60dp icon plus 16dp of spacing. The title and
        // description widths subtract this same value so their text stops before the column.
        int sectionFavoriteWidth = StMainStyle.DIP_60 + StMainStyle.DIP_16;
        int sectionInfoHeight = StMainStyle.DIP_100;
        // The initial minimum height covers the info section plus DIP_8 above and below it;
        // loadExpandedStateUI replaces it once the description has been measured.
        setMinimumHeight(StMainStyle.DIP_8 + sectionInfoHeight + StMainStyle.DIP_8);

        SleekColorArea sectionFavorite = new SleekColorArea(Color.TRANSPARENT, false, SleekParam.DEFAULT_TOUCHABLE.newPriority(getDrawPrioNext()));
        // A tap is ignored while a request is pending. Otherwise the spin is installed before the
        // request, so it also plays when setFavoritedMagazine returns early because no magazine is
        // loaded.
        sectionFavorite.getTouchHandler().setClickAction(null, null, () -> {
            if (pendingFavoriteAction) return;
            mFavoriteIcon.setSleekAnimView(new ISleekAnimView() {
                private float rotateDegrees = 0;
                // The rotation speed in degrees per tick, which changes on every tick.
                private float rotateIncrement = 1f;

                @Override
                public void animTickStart(Sleek sleekParent, Canvas canvas, SleekCanvasInfo infoCompose) {
                    // Update variables
                    if (rotateDegrees < 180f) {
                        rotateIncrement += 0.2f;
                    } else {
                        rotateIncrement -= 0.2f;
                        if (rotateIncrement < 1f) rotateIncrement = 1f;
                    }
                    rotateDegrees += rotateIncrement;

                    // Canvas save
                    canvas.save();
                    // The rotation pivots on the icon's centre, shifted DIP_1 downward.
                    canvas.rotate(
                            rotateDegrees,
                            sleekParent.getSleekX() + (sleekParent.getSleekW() / 2f),
                            sleekParent.getSleekY() + (sleekParent.getSleekH() / 2f) + StMainStyle.DIP_1
                    );
                }

                // The restore here undoes the save made in animTickStart, so the rotation affects
                // only the icon's drawing. The invalidate call keeps ticks coming until the method
                // returns true.
                @Override
                public boolean animTickEnd(Sleek sleekParent, Canvas canvas, SleekCanvasInfo infoCompose) {
                    // Canvas restore
                    canvas.restore();

                    // Invalidate
                    infoCompose.invalidate();

                    // Animation is done after one full turn
                    return rotateDegrees >= 360f;
                }
            });
            // The stored flag is not changed here; favoritedMagazine only flips when the data
            // store reports success.
            setFavoritedMagazine(!favoritedMagazine);
        });
        // Pinned to the top-right of the info section. Its height of DIP_82 holds the 60dp circle,
        // placed DIP_2 down, and the 16dp label aligned to the section's bottom.
        sectionFavorite.getLayout()
                .x(SL.X.PARENT_RIGHT, 0, sectionInfo)
                .y(SL.Y.PARENT_TOP, 0, sectionInfo)
                .w(SL.W.ABSOLUTE, sectionFavoriteWidth, null)
                .h(SL.H.ABSOLUTE, StMainStyle.DIP_80 + StMainStyle.DIP_2, null);
        addSleek(sectionFavorite);

        mFavoriteIconCircle = new SleekColorArea(0xff9e9e9e, true, SleekParam.DEFAULT.newPriority(getDrawPrioNext()));
        // A radius of half of DIP_60 turns the 60-by-60 stroked square into a circle;
        // refreshFavoritedUI sets its colour later.
        mFavoriteIconCircle.setRounded(true, (int)(StMainStyle.DIP_60 / 2f));
        mFavoriteIconCircle.getPaint().setStyle(Paint.Style.STROKE);
        mFavoriteIconCircle.getPaint().setStrokeWidth(StMainStyle.DIP_1);
        mFavoriteIconCircle.getLayout()
                .x(SL.X.PARENT_RIGHT, StMainStyle.DIP_4, sectionFavorite)
                .y(SL.Y.PARENT_TOP, StMainStyle.DIP_2, sectionFavorite)
                .w(SL.W.ABSOLUTE, StMainStyle.DIP_60, null)
                .h(SL.H.ABSOLUTE, StMainStyle.DIP_60, null);
        addSleek(mFavoriteIconCircle);

        mFavoriteIcon = new SleekBaseIcon(AppResources.getBitmap(R.drawable.magazine_favorite_ico), SleekParam.DEFAULT.newPriority(getDrawPrioNext()));
        mFavoriteIcon.getLayout()
                .x(SL.X.POS_CENTER, 0, mFavoriteIconCircle)
                .y(SL.Y.POS_CENTER, 0, mFavoriteIconCircle);
        addSleek(mFavoriteIcon);

        // Favorite label
        favoritedIconLabel = new SleekViewText(SleekParam.DEFAULT.newPriority(getDrawPrioNext()));
        favoritedIconLabel
                .setTextColor(0xff45494c)
                .setTextSize(StMainStyle.TITLE_INFO_FAVORITE_TEXT_SIZE)
                .setTextLineHeight(StMainStyle.TITLE_INFO_FAVORITE_TEXT_SIZE)
                .setTextTypeface(StMainStyle.FONT_LATO_REGULAR)
                .setTextAlignInt(2);
        // The label spans the circle's width and sits at the bottom of the favorite section.
        favoritedIconLabel.getLayout()
                .x(SL.X.PARENT_LEFT, 0, mFavoriteIconCircle)
                .y(SL.Y.PARENT_BOTTOM, 0, sectionFavorite)
                .w(SL.W.MATCH_PARENT, 0, mFavoriteIconCircle)
                .h(SL.H.ABSOLUTE, StMainStyle.DIP_16, null);
        addSleek(favoritedIconLabel);

        // Title
        mTitleLabel = new SleekViewText(SleekParam.DEFAULT.newPriority(getDrawPrioNext()));
        mTitleLabel
                .setTextColor(0xff45494c)
                .setTextSize(StMainStyle.TITLE_INFO_TITLE_TEXT_SIZE)
                .setTextLineHeight(StMainStyle.TITLE_INFO_TITLE_TEXT_LINE_HEIGHT)
                .setTextTypeface(StMainStyle.FONT_LATO_REGULAR)
                .setWrapHeight(true);
        // The title is limited to two line heights, and its width leaves room for the favorite
        // column.
        mTitleLabel.getLayout()
                .x(SL.X.PARENT_LEFT, 0, sectionInfo)
                .y(SL.Y.PARENT_TOP, 0, sectionInfo)
                .w(SL.W.MATCH_PARENT, sectionFavoriteWidth, sectionInfo)
                .h(SL.H.ABSOLUTE, StMainStyle.TITLE_INFO_TITLE_TEXT_LINE_HEIGHT * 2, null);
        addSleek(mTitleLabel);

        // Description; the overflow area gets the later priority so it draws above the label
        int descLabelPrio = getDrawPrioNext();
        int overflowNewPrio = getDrawPrioNext();
        mDescOverflowArea = new DescOverflowArea(SleekParam.DEFAULT.newPriority(overflowNewPrio));

        // The description is touchable so that it can receive the expand and collapse tap.
        mDescLabel = new SleekViewText(SleekParam.DEFAULT_TOUCHABLE.newPriority(descLabelPrio));
        mDescLabel
                .setTextColor(0xff747779)
                .setTextSize(StMainStyle.TITLE_INFO_DESC_TEXT_SIZE)
                .setTextLineHeight(StMainStyle.TITLE_INFO_DESC_TEXT_LINE_HEIGHT)
                .setTextTypeface(StMainStyle.FONT_LATO_REGULAR)
                .setWrapHeight(true);
        // Placed DIP_8 below the title with a height of up to four lines; the post-apply run fires
        // after each layout pass, once the wrapped size is known.
        mDescLabel.getLayout()
                .x(SL.X.PARENT_LEFT, 0, mTitleLabel)
                .y(SL.Y.SOUTH_OF, StMainStyle.DIP_8, mTitleLabel)
                .w(SL.W.MATCH_PARENT, sectionFavoriteWidth, sectionInfo)
                .h(SL.H.ABSOLUTE, StMainStyle.TITLE_INFO_DESC_TEXT_LINE_HEIGHT * 4, null)
                .setPostApplyRun((info) -> {
                    // Only text taller than three lines can expand. With a line height of L, a
                    // label measured at 4L qualifies, while one at exactly 3L does not.
                    mDescCanExpand = (mDescLabel.getSleekH() > StMainStyle.TITLE_INFO_DESC_TEXT_LINE_HEIGHT * 3);
                    loadExpandedStateUI();
                });
        // The tap only flips the flag and requests a layout; the post-apply run then calls
        // loadExpandedStateUI with the new state.
        mDescLabel.getTouchHandler().setClickAction(null, null, () -> {
            mDescExpanded = !mDescExpanded;
            mDescLabel.requestLayout();
        });
        addSleek(mDescLabel);
    }

    /**
     * Does nothing when the text fits. When expanded, it removes the overflow strip and gives the
     * label a height of DIP_300. When collapsed, it places the strip over the label's last line.
     * In both cases it then resizes the view to the bottom of the label.
     */
    private void loadExpandedStateUI() {
        if (!mDescCanExpand) return;
        if (mDescExpanded) {
            if (mDescOverflowArea.isAddedToParent()) mDescOverflowArea.parentRemove(true);
            mDescLabel.setSleekBounds(
                    mDescLabel.getSleekX(),
                    mDescLabel.getSleekY(),
                    mDescLabel.getSleekW(),
                    StMainStyle.DIP_300
            );
        } else {
            // The strip is one line tall and ends at the label's bottom edge, so its top is at
            // labelY + labelH - L.
            int mDescOverflowAreaHeight = StMainStyle.TITLE_INFO_DESC_TEXT_LINE_HEIGHT;
            mDescOverflowArea.setSleekBounds(
                    mDescLabel.getSleekX(),
                    (mDescLabel.getSleekY() + mDescLabel.getSleekH()) - mDescOverflowAreaHeight,
                    mDescLabel.getSleekW(),
                    mDescOverflowAreaHeight
            );
            if (!mDescOverflowArea.isAddedToParent()) {
                // Adding the strip is deferred to a pre-draw run, so it joins the canvas before
                // the next draw rather than during the layout pass that called this method.
                addPreDrawRun(sleekInfo -> addSleek(mDescOverflowArea));
            }
        }

        // The header ends at the description's bottom edge. For example, a label with y 150 and
        // height 300 gives 450.
        int headerViewHeight = (int)mDescLabel.getSleekY() + (int)mDescLabel.getSleekH();
        if (headerViewHeight != mHeaderViewHeight) {
            mHeaderViewHeight = headerViewHeight;
            setMinimumHeight(mHeaderViewHeight);
        }
    }

    public void loadData(MagazinePojo magazinePojo) {
        // The id and favorite flag are set first, so favorite taps made after this call use this
        // magazine.
        this.magazineId = magazinePojo.valId();
        favoritedMagazine = magazinePojo.valIsFavorited();
        refreshFavoritedUI();
        // initText follows each setTextString so the label measures and lays out the new text.
        mTitleLabel
                .setTextString(magazinePojo.valName())
                .initText();
        mDescLabel
                .setTextString(magazinePojo.valDescription())
                .initText();
    }

    /**
     * Both the label and the circle turn green when the magazine is favorited and grey otherwise,
     * and the label text switches between the two strings.
     */
    private void refreshFavoritedUI() {
        String favLabelText;
        if (favoritedMagazine) {
            favLabelText = AppResources.getString(R.string.general_favorited);
            favoritedIconLabel.setTextColor(0xff4ec48b);
            mFavoriteIconCircle.setColor(0xff4ec48b);
        } else {
            favLabelText = AppResources.getString(R.string.general_favorite);
            favoritedIconLabel.setTextColor(0xff9e9e9e);
            mFavoriteIconCircle.setColor(0xff9e9e9e);
        }
        favoritedIconLabel
                .setTextString(favLabelText)
                .initText();
    }

    /**
     * The pending flag is cleared in the callback on both success and failure. On failure, a toast
     * is shown only when the result carries a message, and the favorite state is left unchanged.
     * The callback is delivered through the UI handler.
     */
    public void setFavoritedMagazine(boolean favoriteMagazine) {
        if (magazineId == -1) return;
        if (pendingFavoriteAction) return;
        pendingFavoriteAction = true;
        MagazineDataStore.favoriteMagazineAsync(magazineId, favoriteMagazine, (dataStoreResult) -> {
            pendingFavoriteAction = false;
            if (dataStoreResult.operation.isSuccess()) {
                this.favoritedMagazine = favoriteMagazine;
                refreshFavoritedUI();
            } else {
                String dataStoreMsg = dataStoreResult.operation.getMessage();
                if (dataStoreMsg != null) Ton.get().showToast(dataStoreMsg, true, false);
            }
        }, AppActivity.getUiHandler());
    }

}
