/*
 * Builds a canvas-drawn tile that shows the cover art for either a kids title or a single issue,
 * and reacts to taps on it. A kids title yields one cover or a layered stack of covers, and an
 * issue always yields one cover. Each cover fits a box DIP_200 high, and each image's original
 * position is saved after layout. Press and release animations move the covers relative to those
 * saved positions. A tap opens the reader or a title-info dialog. Covers start fully transparent
 * and fade in once their bitmaps arrive. Until then, a rounded grey outline is drawn where the
 * images will appear. A locked-issue overlay and a download-controls overlay can take over touch
 * handling.
 */
package com.soldador.ui.kids.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.soldador.api.model.KidsImagePojo;
import com.soldador.api.model.KidsTitlePojo;
import com.soldador.biz.SoldadorBiz;
import com.soldador.datastore.issues.IssuePojo;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.happening.Happening;
import com.soldador.lib.happening.RunObject;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.animation.SAVtransXY;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekParam;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.main.R;
import com.soldador.reader.activity.ZreaderLaunch;
import com.soldador.statik.SoldadorBg;
import com.soldador.statik.SoldadorReadHistory;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.async.custom.ImageAsyncTask;
import com.soldador.support.sleekcanvas.sleekviews.SleekAsyncImage;
import com.soldador.support.time.StTimestamp;
import com.soldador.ui.guest.LockedCoverSleek;
import com.soldador.ui.kids.titleinfo.DlControlsView;
import com.soldador.ui.kids.titleinfo.KidsTitleInfo;
import com.soldador.ui.main.MainCanvas;
import com.soldador.ui.main.StMainStyle;

import java.util.Collections;
import java.util.Comparator;

public class KidsTitleView extends SleekBaseComposite {

    /**
     * One grey, anti-aliased, 2-dip stroke paint is shared by every instance to draw the loading
     * outline. It is static, so changing its colour or width affects all tiles at once.
     */
    public static final Paint PAINT_PLACEHOLDER = new Paint();

    static {
        PAINT_PLACEHOLDER.setColor(0xFF999999);
        PAINT_PLACEHOLDER.setAntiAlias(true);
        PAINT_PLACEHOLDER.setStyle(Paint.Style.STROKE);
        PAINT_PLACEHOLDER.setStrokeWidth(StMainStyle.DIP_2);
    }

    /**
     * Exactly one of mIssuePojo and mKidsTitlePojo is set, depending on which constructor ran. The
     * getTitle* helpers check mIssuePojo first.
     */
    private MainCanvas mainCanvas;
    private IssuePojo mIssuePojo;
    private KidsTitlePojo mKidsTitlePojo;
    /**
     * imageViewArray and imageOrigPosArray are parallel arrays: entry i of the second holds the
     * resting position of entry i of the first. The press and release animations depend on that
     * pairing.
     */
    private SleekAsyncImage[] imageViewArray;
    private PointF[] imageOrigPosArray;
    /**
     * This is true when a kids title has more than one image. It selects the stacked layout over
     * the single-cover layout.
     */
    private boolean isCoverStack;
    private boolean lockedIssueUI = false;
    /**
     * The overlay is only created when lockedIssueUI is true. It is kept so setCustomImageSize can
     * resize it together with the cover.
     */
    private LockedCoverSleek lockedCover = null;

    private KidsInfoButton infoButton;

    /**
     * This is the tap action for owned products. It opens the reader with the title id as a
     * string, then records the title in the read history of the current profile.
     */
    private Runnable clickActionReader = new Runnable() {
        @Override
        public void run() {
            // Launch reader
            ZreaderLaunch.launchReadMagazineIntent(AppActivity.get(), getTitleId() + "", null);

            // Update read history
            SoldadorReadHistory.get()
                    .updateReadHistoryArray(
                            SoldadorBiz.getProfileHandler().getProfileId(),
                            getTitleId(),
                            getTitleName(),
                            getTitleCoverUrl(),
                            getTitleCoverRatio()
                    );

            // Refresh read history view
            if (allowLargeHeight) {
                // The read-history slider is only asked to refresh for tiles built with
                // allowLargeHeight.
                Happening.sendEvent(
                        -1,
                        "SoldadorBeacon.event.KidsMain.updateReadHistorySlider",
                        null
                );
            }
        }
    };

    /**
     * This is the tap action for products not owned. It opens a KidsTitleInfo dialog on the main
     * canvas instead of the reader.
     */
    private Runnable clickActionTitleInfo = new Runnable() {
        @Override
        public void run() {
            mainCanvas.addCanvasDialog(new KidsTitleInfo(mainCanvas, getTitleId(), getTitleName()));
        }
    };

    private boolean allowLargeHeight;

    /**
     * On touch-down, the covers slide over 300 ms so the stack fans apart. The targets are
     * computed from the saved resting positions rather than the current ones, so repeated presses
     * never accumulate drift.
     */
    private Runnable downAction = new Runnable() {
        @Override
        public void run() {
            // With three covers, index 0 rises two spacings and index 1 rises one spacing. Index 2
            // drops one spacing.
            if (imageViewArray.length == 3) {
                SleekAsyncImage imageView = imageViewArray[0];
                PointF imageOrigPos = imageOrigPosArray[0];
                imageView.setSleekAnimView(new SAVtransXY(
                        imageView.getSleekX(), imageOrigPos.x, imageView.getSleekY(),
                        imageOrigPos.y - StMainStyle.KIDS_TITLE_VIEW_COVER_STACK_SPACING - StMainStyle.KIDS_TITLE_VIEW_COVER_STACK_SPACING, 300L,
                        ISleekDrawView.NO_DRAW
                ));

                imageView = imageViewArray[1];
                imageOrigPos = imageOrigPosArray[1];
                imageView.setSleekAnimView(new SAVtransXY(
                        imageView.getSleekX(), imageOrigPos.x, imageView.getSleekY(),
                        imageOrigPos.y - StMainStyle.KIDS_TITLE_VIEW_COVER_STACK_SPACING, 300L, ISleekDrawView.NO_DRAW
                ));

                imageView = imageViewArray[2];
                imageOrigPos = imageOrigPosArray[2];
                imageView.setSleekAnimView(new SAVtransXY(
                        imageView.getSleekX(), imageOrigPos.x, imageView.getSleekY(),
                        imageOrigPos.y + StMainStyle.KIDS_TITLE_VIEW_COVER_STACK_SPACING, 300L, ISleekDrawView.NO_DRAW
                ));
            } else if (imageViewArray.length == 2) {
                // With two covers, index 0 rises one spacing and index 1 drops one spacing.
                SleekAsyncImage imageView = imageViewArray[0];
                PointF imageOrigPos = imageOrigPosArray[0];
                imageView.setSleekAnimView(new SAVtransXY(
                        imageView.getSleekX(), imageOrigPos.x, imageView.getSleekY(),
                        imageOrigPos.y - StMainStyle.KIDS_TITLE_VIEW_COVER_STACK_SPACING, 300L, ISleekDrawView.NO_DRAW
                ));

                imageView = imageViewArray[1];
                imageOrigPos = imageOrigPosArray[1];
                imageView.setSleekAnimView(new SAVtransXY(
                        imageView.getSleekX(), imageOrigPos.x, imageView.getSleekY(),
                        imageOrigPos.y + StMainStyle.KIDS_TITLE_VIEW_COVER_STACK_SPACING, 300L, ISleekDrawView.NO_DRAW
                ));
            } else {
                // With a single cover, it just drops by one spacing as press feedback.
                SleekAsyncImage imageView = imageViewArray[0];
                PointF imageOrigPos = imageOrigPosArray[0];
                imageView.setSleekAnimView(new SAVtransXY(
                        imageView.getSleekX(), imageOrigPos.x, imageView.getSleekY(),
                        imageOrigPos.y + StMainStyle.KIDS_TITLE_VIEW_COVER_STACK_SPACING, 300L, ISleekDrawView.NO_DRAW
                ));
            }
        }
    };

    /**
     * On release or cancel, every cover animates back to its saved resting position over 300 ms.
     */
    private Runnable upAction = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < imageViewArray.length; i++) {
                SleekAsyncImage imageView = imageViewArray[i];
                PointF imageOrigPos = imageOrigPosArray[i];
                imageView.setSleekAnimView(new SAVtransXY(
                        imageView.getSleekX(), imageOrigPos.x, imageView.getSleekY(), imageOrigPos.y, 300L, ISleekDrawView.NO_DRAW
                ));
            }
        }
    };

    /**
     * This is set on the first load and cleared either when the images have finished loading and
     * the 170 ms grace period has passed, or on unload.
     */
    private boolean shouldDrawBgRect = false;
    private RectF bgRectF = new RectF();

    /**
     * This is refreshed on every frame drawn while any image is still loading. The outline
     * therefore lingers 170 ms past the moment the last bitmap arrived.
     */
    private long bgRectHideTimestamp;

    /**
     * This comparator puts the smallest ratio first. It is the second and final sort applied in
     * sortImageArray.
     */
    private Comparator<KidsImagePojo> imageWidthPojoComparator = (first, second) -> {
        return Double.valueOf(first.getRatio()).compareTo(second.getRatio());
    };

    /**
     * This comparator puts the largest ratio first.
     */
    private Comparator<KidsImagePojo> imageHeightPojoComparator = (first, second) -> {
        return Double.valueOf(second.getRatio()).compareTo(first.getRatio());
    };

    /**
     * This constructor builds a tile from a kids title, with one cover per image in the title. The
     * lock state is only looked up when isMyProduct is true, so a title that is not owned never
     * shows the locked overlay.
     */
    public KidsTitleView(MainCanvas mainCanvas, KidsTitlePojo titlePojo, boolean isMyProduct, boolean allowLargeHeight) {
        super(false, 0);
        this.mainCanvas = mainCanvas;

        if (isMyProduct) {
            lockedIssueUI = SoldadorBiz.getLockedIssueHandler().isIssueLocked(titlePojo.getId());
        }

        this.mKidsTitlePojo = titlePojo;
        this.allowLargeHeight = allowLargeHeight;

        // The sort must run before the view arrays are built, because index i of each view array
        // mirrors index i of the sorted image list.
        sortImageArray();

        imageViewArray = new SleekAsyncImage[mKidsTitlePojo.getImages().size()];
        imageOrigPosArray = new PointF[mKidsTitlePojo.getImages().size()];

        SleekAsyncImage imageView = null;
        isCoverStack = imageViewArray.length > 1;
        for (int i = 0; i < imageViewArray.length; i++) {
            if (isCoverStack) {
                // The stacked layout shrinks the earlier covers so the later ones appear larger.
                // With three images, index 0 gets 80%, index 1 gets 90% and index 2 keeps the full
                // size. With two images, only index 0 gets 90%. For example, if DIP_200 were 400
                // px, the sizes would be 320, 360 and 400. The compound assignment truncates the
                // result to an int.
                int coverSize = StMainStyle.DIP_200;
                if (imageViewArray.length == 3) {
                    if (i == 0) {
                        coverSize *= 0.8f;
                    } else if (i == 1) {
                        coverSize *= 0.9f;
                    }
                } else if (imageViewArray.length == 2) {
                    if (i == 0) {
                        coverSize *= 0.9f;
                    }
                }

                int imageSizeX = 0;
                int imageSizeY = 0;
                // A ratio above 1 means wider than tall, so the width takes the full size and the
                // height is divided by the ratio. For example, size 200 with ratio 1.5 gives 200 ×
                // 133. Otherwise the height takes the full size, so ratio 0.75 gives 150 × 200.
                if (this.mKidsTitlePojo.getImages().get(i).getRatio() > 1D) {
                    imageSizeX = (int) (coverSize * 1F);
                    imageSizeY = (int) (coverSize / this.mKidsTitlePojo.getImages().get(i).getRatio());
                } else {
                    imageSizeX = (int) (coverSize * this.mKidsTitlePojo.getImages().get(i).getRatio());
                    imageSizeY = (int) (coverSize * 1F);
                }

                // The bitmap loader is built for the computed pixel size, so each image is fetched
                // at the size it is drawn.
                imageView = new SleekAsyncImage(
                        SoldadorBg.get().poolThumbImage(),
                        generateBitmapRun(mKidsTitlePojo.getImages().get(i).getUrl(), imageSizeX, imageSizeY),
                        true,
                        StMainStyle.KIDS_TITLE_VIEW_ROUNDED_RADIUS,
                        false, true, true, 0
                );
                imageViewArray[i] = imageView;

                // Once the last image exists, the whole stack is positioned relative to it
                if (i == imageViewArray.length - 1) {
                    // The last and largest cover is anchored at the left edge with its bottom at
                    // DIP_200. The other covers are then centred horizontally on it and raised by
                    // one spacing per step back.
                    if (imageViewArray.length == 3) {
                        imageView = imageViewArray[2];
                        imageView.setSleekBounds(
                                0F,
                                StMainStyle.DIP_200 - imageSizeY,
                                imageSizeX,
                                imageSizeY
                        );

                        imageView = imageViewArray[1];
                        imageView.setSleekBounds(
                                imageViewArray[2].getSleekX() + ((imageViewArray[2].getSleekW() - imageViewArray[1].getSleekW()) / 2F),
                                imageViewArray[2].getSleekY() - StMainStyle.KIDS_TITLE_VIEW_COVER_STACK_SPACING,
                                imageViewArray[1].getSleekW(),
                                imageViewArray[1].getSleekH()
                        );
                        // If a centred cover is taller than the anchor, its bottom would hang
                        // below the anchor's bottom. It is raised so the two bottoms line up. For
                        // example, with the anchor at y 50 and height 150, a cover of height 170
                        // goes to y 30.
                        if (imageViewArray[1].getSleekY() + imageViewArray[1].getSleekH() > imageViewArray[2].getSleekY() + imageViewArray[2].getSleekH()) {
                            float newY = imageViewArray[2].getSleekY() - (imageViewArray[1].getSleekH() - imageViewArray[2].getSleekH());
                            imageView.setSleekBounds(
                                    imageViewArray[1].getSleekX(),
                                    newY,
                                    imageViewArray[1].getSleekW(),
                                    imageViewArray[1].getSleekH()
                            );
                        }

                        imageView = imageViewArray[0];
                        imageView.setSleekBounds(
                                imageViewArray[2].getSleekX() + ((imageViewArray[2].getSleekW() - imageViewArray[0].getSleekW()) / 2F),
                                imageViewArray[2].getSleekY() - StMainStyle.KIDS_TITLE_VIEW_COVER_STACK_SPACING - StMainStyle.KIDS_TITLE_VIEW_COVER_STACK_SPACING,
                                imageViewArray[0].getSleekW(),
                                imageViewArray[0].getSleekH()
                        );
                        if (imageViewArray[0].getSleekY() + imageViewArray[0].getSleekH() > imageViewArray[2].getSleekY() + imageViewArray[2].getSleekH()) {
                            float newY = imageViewArray[2].getSleekY() - (imageViewArray[0].getSleekH() - imageViewArray[2].getSleekH());
                            imageView.setSleekBounds(
                                    imageViewArray[0].getSleekX(),
                                    newY,
                                    imageViewArray[0].getSleekW(),
                                    imageViewArray[0].getSleekH()
                            );
                        }
                    } else if (imageViewArray.length == 2) {
                        imageView = imageViewArray[1];
                        imageView.setSleekBounds(
                                0F,
                                StMainStyle.DIP_200 - imageSizeY,
                                imageSizeX,
                                imageSizeY
                        );

                        imageView = imageViewArray[0];
                        imageView.setSleekBounds(
                                imageViewArray[1].getSleekX() + ((imageViewArray[1].getSleekW() - imageViewArray[0].getSleekW()) / 2F),
                                imageViewArray[1].getSleekY() - StMainStyle.KIDS_TITLE_VIEW_COVER_STACK_SPACING,
                                imageViewArray[0].getSleekW(),
                                imageViewArray[0].getSleekH()
                        );
                        if (imageViewArray[0].getSleekY() + imageViewArray[0].getSleekH() > imageViewArray[1].getSleekY() + imageViewArray[1].getSleekH()) {
                            float newY = imageViewArray[1].getSleekY() - (imageViewArray[0].getSleekH() - imageViewArray[1].getSleekH());
                            imageView.setSleekBounds(
                                    imageViewArray[0].getSleekX(),
                                    newY,
                                    imageViewArray[0].getSleekW(),
                                    imageViewArray[0].getSleekH()
                            );
                        }
                    } else if (imageViewArray.length == 1) {
                        imageView = imageViewArray[0];
                        imageView.setSleekBounds(
                                0,
                                StMainStyle.DIP_200 - imageSizeY,
                                imageSizeX,
                                imageSizeY
                        );
                    }
                } else {
                    // Covers created before the last one get temporary bounds at the origin. Their
                    // final positions depend on the last cover's size, which is only known once
                    // the loop reaches it.
                    imageView.setSleekBounds(
                            0,
                            0,
                            imageSizeX,
                            imageSizeY
                    );
                }
            } else {
                int imageSizeX;
                int imageSizeY;
                // This is the single-cover path, reached when the title has at most one image.
                // With allowLargeHeight, the width is always DIP_200 and the height follows the
                // ratio, so a portrait cover can be taller than DIP_200. The cover is then
                // top-aligned at y 0.
                if (allowLargeHeight) {
                    if (this.mKidsTitlePojo.getImages().get(i).getRatio() == 1D) {
                        imageSizeX = StMainStyle.DIP_200;
                        imageSizeY = StMainStyle.DIP_200;
                    } else {
                        imageSizeX = (int) (StMainStyle.DIP_200 * 1F);
                        imageSizeY = (int) ((double) StMainStyle.DIP_200 / this.mKidsTitlePojo.getImages().get(i).getRatio());
                    }
                } else {
                    // Without allowLargeHeight, the cover is fitted inside a DIP_200 square and
                    // bottom-aligned. Covers of different shapes then share a common baseline.
                    if (this.mKidsTitlePojo.getImages().get(i).getRatio() == 1D) {
                        imageSizeX = StMainStyle.DIP_200;
                        imageSizeY = StMainStyle.DIP_200;
                    } else if (this.mKidsTitlePojo.getImages().get(i).getRatio() > 1D) {
                        imageSizeX = (int) (StMainStyle.DIP_200 * 1F);
                        imageSizeY = (int) ((double) StMainStyle.DIP_200 / this.mKidsTitlePojo.getImages().get(i).getRatio());
                    } else {
                        imageSizeX = (int) (StMainStyle.DIP_200 * this.mKidsTitlePojo.getImages().get(i).getRatio());
                        imageSizeY = (int) (StMainStyle.DIP_200 * 1F);
                    }
                }

                imageView = new SleekAsyncImage(
                        SoldadorBg.get().poolThumbImage(),
                        generateBitmapRun(mKidsTitlePojo.getImages().get(i).getUrl(), imageSizeX, imageSizeY),
                        true,
                        StMainStyle.KIDS_TITLE_VIEW_ROUNDED_RADIUS,
                        false, true, true, 0
                );
                imageViewArray[i] = imageView;

                if (allowLargeHeight) {
                    imageView.setSleekBounds(
                            StMainStyle.KIDS_TITLE_VIEW_X_OFFSET * i,
                            0,
                            imageSizeX,
                            imageSizeY
                    );
                } else {
                    imageView.setSleekBounds(
                            StMainStyle.KIDS_TITLE_VIEW_X_OFFSET * i,
                            StMainStyle.DIP_200 - imageSizeY,
                            imageSizeX,
                            imageSizeY
                    );
                }
            }
            // Children are added in index order.
            addSleek(imageViewArray[i]);
        }

        // Collect original image positions
        for (int i = 0; i < imageViewArray.length; i++) {
            // Resting positions are read only after all bounds are final, including the
            // bottom-alignment corrections made to the stacked covers.
            imageOrigPosArray[i] = new PointF(
                    imageViewArray[i].getSleekX(), imageViewArray[i].getSleekY()
            );
        }

        // A locked tile gets an overlay matching the bounds of cover 0, and no click actions are
        // registered. Touches then go to the children through onSleekTouchEvent.
        if (lockedIssueUI) {
            lockedCover = new LockedCoverSleek(SleekParam.DEFAULT);
            lockedCover.setIssueId(mKidsTitlePojo.getId());
            lockedCover.setIsBook(true);
            lockedCover.setSleekBounds(imageViewArray[0].getSleekX(), imageViewArray[0].getSleekY(), imageViewArray[0].getSleekW(), imageViewArray[0].getSleekH());
            addSleek(lockedCover);
        } else if (isMyProduct) {
            getTouchHandler().setClickAction(downAction, upAction, clickActionReader);
        } else {
            getTouchHandler().setClickAction(downAction, upAction, clickActionTitleInfo);
        }

        // Alpha is zeroed before the load callbacks are attached, so every cover begins invisible
        // and fades in.
        resetImageAlpha();
        initDisplayAnimation();
    }

    /**
     * This constructor builds a single-cover tile from an issue. It uses the same sizing rules as
     * the single-cover path above, and takes the lock state directly from the issue.
     */
    public KidsTitleView(MainCanvas mainCanvas, IssuePojo pojo, boolean isMyProduct, boolean allowLargeHeight) {
        super(false, 0);
        lockedIssueUI = pojo.valLockedIssue();

        this.mainCanvas = mainCanvas;
        this.mIssuePojo = pojo;

        this.allowLargeHeight = allowLargeHeight;

        imageViewArray = new SleekAsyncImage[1];
        imageOrigPosArray = new PointF[1];

        SleekAsyncImage imageView = null;

        int imageSizeX;
        int imageSizeY;
        if (allowLargeHeight) {
            if (this.mIssuePojo.valCoverRatio() == 1D) {
                imageSizeX = StMainStyle.DIP_200;
                imageSizeY = StMainStyle.DIP_200;
            } else {
                imageSizeX = (int) (StMainStyle.DIP_200 * 1F);
                imageSizeY = (int) ((double) StMainStyle.DIP_200 / this.mIssuePojo.valCoverRatio());
            }
        } else {
            if (this.mIssuePojo.valCoverRatio() == 1D) {
                imageSizeX = StMainStyle.DIP_200;
                imageSizeY = StMainStyle.DIP_200;
            } else if (this.mIssuePojo.valCoverRatio() > 1D) {
                imageSizeX = (int) (StMainStyle.DIP_200 * 1F);
                imageSizeY = (int) ((double) StMainStyle.DIP_200 / this.mIssuePojo.valCoverRatio());
            } else {
                imageSizeX = (int) (StMainStyle.DIP_200 * this.mIssuePojo.valCoverRatio());
                imageSizeY = (int) (StMainStyle.DIP_200 * 1F);
            }
        }

        imageView = new SleekAsyncImage(
                SoldadorBg.get().poolThumbImage(),
                generateBitmapRun(this.mIssuePojo.valCover(), imageSizeX, imageSizeY),
                true,
                StMainStyle.KIDS_TITLE_VIEW_ROUNDED_RADIUS,
                false, true, true, 0
        );
        if (allowLargeHeight) {
            imageView.setSleekBounds(
                    0F,
                    0F,
                    imageSizeX,
                    imageSizeY
            );
        } else {
            imageView.setSleekBounds(
                    0F,
                    StMainStyle.DIP_200 - imageSizeY,
                    imageSizeX,
                    imageSizeY
            );
        }
        imageViewArray[0] = imageView;
        addSleek(imageView);

        // Collect original image positions
        imageOrigPosArray[0] = new PointF(
                imageViewArray[0].getSleekX(), imageViewArray[0].getSleekY()
        );

        // The info button is only created when the issue has a non-empty author. It sits DIP_28
        // square, right-aligned, directly below the cover, so it adds height to the tile.
        if (!TextUtils.isEmpty(this.mIssuePojo.valAuthor())) {
            infoButton = new KidsInfoButton(
                    SleekParam.DEFAULT_TOUCHABLE,
                    () -> {
                        // The illustrator line is added only when it is non-null. It is separated
                        // from the author line by a blank line.
                        String author = AppResources.getString(R.string.kids_product_author) + ": " + mIssuePojo.valAuthor();
                        if (mIssuePojo.valIllustrator() != null) {
                            author += "\n\n" + AppResources.getString(R.string.kids_product_illustrator) + ": " + mIssuePojo.valIllustrator();
                        }
                        Ton.get().displayAlert(author);
                    }
            );
            infoButton.setSleekBounds(imageSizeX - StMainStyle.DIP_28, imageSizeY, StMainStyle.DIP_28, StMainStyle.DIP_28);
            addSleek(infoButton);
        }

        if (lockedIssueUI) {
            lockedCover = new LockedCoverSleek(SleekParam.DEFAULT);
            lockedCover.setIssueId(mIssuePojo.valId());
            lockedCover.setIsBook(true);
            lockedCover.setSleekBounds(imageViewArray[0].getSleekX(), imageViewArray[0].getSleekY(), imageViewArray[0].getSleekW(), imageViewArray[0].getSleekH());
            addSleek(lockedCover);
        } else if (isMyProduct) {
            getTouchHandler().setClickAction(downAction, upAction, clickActionReader);
        } else {
            getTouchHandler().setClickAction(downAction, upAction, clickActionTitleInfo);
        }

        resetImageAlpha();
        initDisplayAnimation();
    }

    /**
     * Setting alpha to 0 hides each cover until its fade runs. Null entries are skipped.
     */
    private void resetImageAlpha() {
        for (int i = 0; i < imageViewArray.length; i++) {
            SleekAsyncImage imageView = imageViewArray[i];
            if (imageView != null) {
                imageView.getPaint().setAlpha(0);
            }
        }
    }

    /**
     * When a bitmap finishes loading, the cover fades from 0 to 255 over 340 ms. The alpha check
     * stops a later load from restarting the fade on a cover that is already visible.
     */
    private void initDisplayAnimation() {
        for (int i = 0; i < imageViewArray.length; i++) {
            SleekAsyncImage imageView = imageViewArray[i];
            if (imageView != null) {
                imageView.setDoneLoadRun(info -> {
                    if (imageView.getPaint().getAlpha() == 0) {
                        imageView.setSleekAnimView(new SAVfade(0, 255, 340L, imageView.getPaint(), ISleekDrawView.NO_DRAW));
                    }
                });
            }
        }
    }

    /**
     * Sorts the images by ratio, unless all images share the same ratio.
     */
    private void sortImageArray() {
        // Zero or one image needs no ordering.
        if (mKidsTitlePojo.getImages().size() <= 1) {
            // If there only one or none then lets call it a day
            return;
        }

        // allSameRatio becomes true only if every image after the first matches the first image's
        // ratio. The first mismatch breaks out with false.
        boolean allSameRatio = false;
        float orientationStandard = (float) mKidsTitlePojo.getImages().get(0).getRatio();
        for (int i = 1; i < mKidsTitlePojo.getImages().size(); i++) {
            if (mKidsTitlePojo.getImages().get(i).getRatio() != orientationStandard) {
                allSameRatio = false;
                break;
            } else {
                allSameRatio = true;
            }
        }

        // Both sorts are stable and the second sort fully orders the list. The final order is
        // therefore ascending by ratio, and equal ratios keep their original relative order.
        // getTitleCoverRatio and getTitleCoverUrl read index 0 after this, which is the
        // lowest-ratio image.
        if (!allSameRatio) {
            // Sort with highest ratio first (index 0)
            Collections.sort(mKidsTitlePojo.getImages(), imageHeightPojoComparator);

            // Sort with lowest ratio first (index 0)
            Collections.sort(mKidsTitlePojo.getImages(), imageWidthPojoComparator);
        }
    }

    /**
     * Sets the component in one issue only mode and sizes the issue display correspondingly with this width.
     */
    public void setOneIssueOnlyMode(int width) {
        // The tile is placed DIP_20 from the left and DIP_20 below the toolbar, with its size
        // passed as zero. setCustomImageSize ends by calling calcBounds.
        setSleekBounds(
                StMainStyle.DIP_20,
                StMainStyle.TOOLBAR_HEIGHT + StMainStyle.DIP_20,
                0,
                0
        );

        // A DIP_20 margin is removed from each side, so the cover spans the given width minus
        // DIP_20 twice.
        setCustomImageSize(width - StMainStyle.DIP_20 - StMainStyle.DIP_20);

        if (infoButton != null) {
            infoButton.setSleekBounds(
                    imageViewArray[0].getSleekW() - infoButton.getSleekW(),
                    imageViewArray[0].getSleekH(),
                    infoButton.getSleekW(),
                    infoButton.getSleekH()
            );
        }
    }

    public void setCustomImageSize(int width) {
        // Only single-cover tiles can be resized this way; stacks are left untouched.
        if (imageViewArray == null || imageViewArray.length != 1) {
            return;
        }

        // The height comes from the cover ratio. For example, width 600 with ratio 0.75 gives
        // height 800.
        int height = (int) (width / getTitleCoverRatio());

        // A new bitmap loader is installed for the new size, so the cover is fetched again at that
        // resolution instead of being stretched.
        imageViewArray[0].setBitmapRun(generateBitmapRun(getTitleCoverUrl(), width, height));
        imageViewArray[0].setSleekBounds(0F, 0F, width, height);

        if (lockedCover != null) {
            lockedCover.setSleekBounds(imageViewArray[0].getSleekX(), imageViewArray[0].getSleekY(), imageViewArray[0].getSleekW(), imageViewArray[0].getSleekH());
        }

        if (infoButton != null) {
            infoButton.setSleekBounds(
                    imageViewArray[0].getSleekW() - infoButton.getSleekW(),
                    imageViewArray[0].getSleekH(),
                    infoButton.getSleekW(),
                    infoButton.getSleekH()
            );
        }

        // This recalculates the tile's bounds, which also re-runs loadBgRectPos through the
        // override below.
        calcBounds(null);
    }

    /**
     * If neither model is present, it falls back to 0.
     */
    private int getTitleId() {
        if (mIssuePojo != null) {
            return mIssuePojo.valId();
        } else if (mKidsTitlePojo != null) {
            return mKidsTitlePojo.getId();
        }
        return 0;
    }

    private String getTitleName() {
        if (mIssuePojo != null) {
            return mIssuePojo.valName();
        } else if (mKidsTitlePojo != null) {
            return mKidsTitlePojo.getName();
        }
        return "";
    }

    /**
     * The fallback of 1F keeps the division in setCustomImageSize well defined when no model is
     * present.
     */
    private float getTitleCoverRatio() {
        if (mIssuePojo != null) {
            return (float) mIssuePojo.valCoverRatio();
        } else if (mKidsTitlePojo != null) {
            return (float) mKidsTitlePojo.getImages().get(0).getRatio();
        }
        return 1F;
    }

    private String getTitleCoverUrl() {
        if (mIssuePojo != null) {
            return mIssuePojo.valCover();
        } else if (mKidsTitlePojo != null) {
            return mKidsTitlePojo.getImages().get(0).getUrl();
        }
        return "";
    }

    /**
     * The placeholder outline covers the whole tile, except for the info button row at the bottom.
     * This keeps it to the cover area.
     */
    private void loadBgRectPos() {
        bgRectF.left = getSleekX();
        bgRectF.right = getSleekX() + getSleekW();
        bgRectF.top = getSleekY();
        bgRectF.bottom = getSleekY() + getSleekH();

        if (infoButton != null) {
            bgRectF.bottom -= infoButton.getSleekH();
        }

        // Download controls are stretched over the whole tile each time bounds change.
        if (dlControls != null) {
            dlControls.setSleekBounds(0F, 0F, getSleekW(), getSleekH());
        }
    }

    @Override
    public void onSleekLoad(SleekCanvasInfo sleekCanvasInfo) {
        // The outline is only armed on a transition from unloaded to loaded, using the loaded flag
        // kept by the parent.
        if (!loaded) {
            shouldDrawBgRect = true;
        }
        super.onSleekLoad(sleekCanvasInfo);
    }

    @Override
    public void onSleekUnload() {
        // On unload, the outline is disarmed and alpha is reset, so the covers fade in again on
        // the next load.
        if (loaded) {
            shouldDrawBgRect = false;
            resetImageAlpha();
        }
        super.onSleekUnload();
    }

    @Override
    public void calcBounds(Sleek sleek) {
        super.calcBounds(sleek);

        loadBgRectPos();
    }

    @Override
    public void setSleekBounds(float x, float y, int w, int h) {
        super.setSleekBounds(x, y, w, h);

        loadBgRectPos();
    }

    @Override
    public void drawView(Sleek sleek, Canvas canvas, SleekCanvasInfo sleekCanvasInfo) {
        // The outline is drawn before super.drawView, so the covers are painted over it.
        if (shouldDrawBgRect) {
            if (!isAllImagesLoaded()) {
                bgRectHideTimestamp = System.currentTimeMillis();
                canvas.drawRoundRect(bgRectF, StMainStyle.DIP_4, StMainStyle.DIP_4, PAINT_PLACEHOLDER);
            } else {
                // Once everything has loaded, the outline stays for 170 ms so it does not vanish
                // the instant the fade begins.
                if (StTimestamp.elapsedTime(bgRectHideTimestamp) < 170L) {
                    // Draw placeholder
                    canvas.drawRoundRect(bgRectF, StMainStyle.DIP_4, StMainStyle.DIP_4, PAINT_PLACEHOLDER);
                } else {
                    // Done
                    shouldDrawBgRect = false;
                }
            }
        }

        super.drawView(sleek, canvas, sleekCanvasInfo);
    }

    /**
     * This returns false as soon as any cover lacks its bitmap. The placeholder logic in drawView
     * depends on it.
     */
    private boolean isAllImagesLoaded() {
        for (int i = 0; i < imageViewArray.length; i++) {
            if (!imageViewArray[i].isBitmapLoaded()) {
                return false;
            }
        }
        return true;
    }

    private boolean dlModeActive = false;
    private DlControlsView dlControls;
    /**
     * This toggles an overlay of download controls over the tile. It is ignored for locked tiles
     * and is a no-op when the mode is unchanged.
     */
    public void setDlModeUI(boolean active) {
        if (lockedIssueUI) {
            return;
        } else if (dlModeActive == active) {
            return;
        }

        dlModeActive = active;

        if (dlModeActive) {
            // A fresh controls view is created on each activation, sized to the tile. It loads its
            // initial state only after it has been added.
            dlControls = new DlControlsView(getTitleId());
            dlControls.setSleekBounds(0F, 0F, getSleekW(), getSleekH());
            addSleek(dlControls);

            dlControls.loadInitialState();
        } else {
            removeSleek(dlControls);
        }
    }

    @Override
    public boolean onSleekTouchEvent(MotionEvent ev, SleekCanvasInfo sleekCanvasInfo) {
        // Locked tiles and tiles in download mode use the parent's dispatch, which reaches the
        // overlay children. Otherwise, the tile's own touch handler runs the down, up and click
        // actions.
        if (lockedIssueUI) {
            return super.onSleekTouchEvent(ev, sleekCanvasInfo);
        }

        if (dlModeActive) {
            return super.onSleekTouchEvent(ev, sleekCanvasInfo);
        } else {
            return getTouchHandler().onSleekTouchEvent(ev, sleekCanvasInfo);
        }
    }

    /**
     * The method is static, so the loader captures only the path and size, not the view. It
     * returns null when fetchImage yields no drawable.
     */
    private static RunObject generateBitmapRun(String path, int width, int height) {
        return param -> {
            BitmapDrawable d = ImageAsyncTask.fetchImage(path, width, height, true, true);
            return (d != null ? d.getBitmap() : null);
        };
    }
}
