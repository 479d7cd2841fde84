/*
 * Shows one search result as a tappable cover image that opens KidsTitleInfo for its title. The
 * cover is DIP_200 wide with a height of DIP_200 / ratio and is fetched in the background through
 * SleekAsyncImage. Until its bitmap arrives, a rounded placeholder is drawn in the same rectangle.
 * bgRectF holds that rectangle in canvas coordinates and is refreshed whenever the cell's bounds
 * change.
 */
package com.soldador.ui.kids.search;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;

import com.soldador.lib.happening.RunObject;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.statik.SoldadorBg;
import com.soldador.support.async.custom.ImageAsyncTask;
import com.soldador.support.sleekcanvas.sleekviews.SleekAsyncImage;
import com.soldador.ui.kids.titleinfo.KidsTitleInfo;
import com.soldador.ui.kids.view.KidsTitleView;
import com.soldador.ui.main.MainCanvas;
import com.soldador.ui.main.StMainStyle;

public class KidsSearchResultCell extends SleekBaseComposite {

    private MainCanvas mainCanvas;
    private int titleId;
    private String coverUrl;
    private String name;
    private float ratio;
    private SleekAsyncImage coverImage;
    private RectF bgRectF = new RectF();

    public KidsSearchResultCell(MainCanvas mainCanvas, int titleId, String name, String coverUrl, float ratio) {
        super(false, 0);
        this.mainCanvas = mainCanvas;
        this.titleId = titleId;
        this.name = name;
        this.coverUrl = coverUrl;
        this.ratio = ratio;

        // Requests the image at the same size as the view bounds below; with DIP_200 = 400 px and
        // ratio 0.8 the height is 500 px.
        RunObject coverFetchRun = (object -> {
            BitmapDrawable drawable = ImageAsyncTask.fetchImage(KidsSearchResultCell.this.coverUrl,
                    StMainStyle.DIP_200, (int) (StMainStyle.DIP_200 / KidsSearchResultCell.this.ratio), true, true);
            if (drawable != null) {
                return drawable.getBitmap();
            }
            return null;
        });

        coverImage = new SleekAsyncImage(SoldadorBg.get().poolThumbImage(), coverFetchRun, true, StMainStyle.KIDS_TITLE_VIEW_ROUNDED_RADIUS, false, true, true, Gravity.NO_GRAVITY);
        coverImage.setSleekBounds(0, 0, StMainStyle.DIP_200, (int) (StMainStyle.DIP_200 / ratio));
        Runnable clickRun = () -> mainCanvas.addCanvasDialog(new KidsTitleInfo(mainCanvas, this.titleId, this.name));
        coverImage.getTouchHandler().setClickAction(null, null, clickRun);
        addSleek(coverImage);

        refreshBgRectPos();

    }

    private void refreshBgRectPos() {
        // Adds the cell's own position to the image's offset inside it, so the placeholder lands
        // where the image is drawn.
        bgRectF.set(getSleekX() + coverImage.getSleekX(), getSleekY() + coverImage.getSleekY(),
                getSleekX() + coverImage.getSleekX() + coverImage.getSleekW(),
                getSleekY() + coverImage.getSleekY() + coverImage.getSleekH());
    }

    @Override
    public void setSleekBounds(float x, float y, int w, int h) {
        super.setSleekBounds(x, y, w, h);
        // Recomputes the placeholder rectangle after every move or resize, since the constructor's
        // call ran before any real position was set.
        refreshBgRectPos();
    }

    @Override
    public void drawView(Sleek SSleek, Canvas canvas, SleekCanvasInfo sleekCanvasInfo) {
        // The placeholder is drawn before the children, so the image covers it once its bitmap is
        // loaded.
        if (coverImage.isSleekLoaded() && !coverImage.isBitmapLoaded()) {
            canvas.drawRoundRect(bgRectF, StMainStyle.DIP_4, StMainStyle.DIP_4, KidsTitleView.PAINT_PLACEHOLDER);
        }
        super.drawView(SSleek, canvas, sleekCanvasInfo);
    }
}
