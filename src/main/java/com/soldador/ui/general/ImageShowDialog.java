/*
 * Shows a bitmap in a full-screen, zoomable dialog and animates it in and out. The constructor
 * inflates the layout, shows the thumbnail at once, starts the entry animations and then asks
 * FrescoBitmap for the full image at the given URL. When frescoReturn delivers that image, it
 * replaces the thumbnail. Both a single tap on the image and the back key run animateDismiss,
 * which fades the container and closes the dialog when the fade ends. When an orientation's source
 * point is set, the image also scales and slides between that point and the centre.
 */
package com.soldador.ui.general;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.main.R;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.compat.CompatScreen;
import com.soldador.support.fresco.FrescoBitmap;
import com.soldador.support.fresco.FrescoBitmapCaller;
import com.soldador.support.pillar.PillarDialog;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * Dialog class for showing a specific image in a dialog.
 */
public class ImageShowDialog extends PillarDialog implements FrescoBitmapCaller {

    /**
     * Shown right away, so the dialog has content while the full image is still loading.
     */
    private final Bitmap theImageToShow;
    private String mFullImageUrl;
    private FrescoBitmap mFrescoBitmap;
    private ImageViewTouch mImageViewTouch;
    /**
     * Source points are fractions of the image view's own size, where 0.5 means centred on that
     * axis; a null point turns off the scale and slide for that orientation, leaving only the
     * fade.
     */
    private PointF mSourceCenterPortrait;
    private PointF mSourceCenterLandscape;

    //================================================ CONSTRUCTORS ==============================================================
    public ImageShowDialog(SleekCanvas sleekCanvas, Bitmap thumbnailToShow, String fullImageUrl) {
        // Default source points: portrait sits at the horizontal centre and 20% down, landscape at
        // 20% across and the vertical centre.
        this(sleekCanvas, thumbnailToShow, fullImageUrl, new PointF(.5f, .2f), new PointF(.2f, .5f));

    }

    public ImageShowDialog(SleekCanvas sleekCanvas, Bitmap thumbnailToShow, String fullImageUrl, PointF sourceCenterPortrait, PointF sourceCenterLandscape) {
        // The translucent, no-title theme lets the screen behind show through while the container
        // fades.
        super(AppActivity.get(), android.R.style.Theme_Translucent_NoTitleBar, sleekCanvas, null, null);
        this.theImageToShow = thumbnailToShow;
        this.mFullImageUrl = fullImageUrl;
        this.mSourceCenterPortrait = sourceCenterPortrait;
        this.mSourceCenterLandscape = sourceCenterLandscape;
        // The order matters: findViewById only works after setContentView, and animateShowViews
        // needs mImageViewTouch, which setupImage assigns.
        this.setContentView(R.layout.dialog_image_show);
        this.setupImage();
        this.animateShowViews();
        // The fetch starts last so that the thumbnail is already set before the full image can
        // arrive and replace it.
        this.loadFrescoImage();
    }

    //================================================ FRESCO ==============================================================

    @Override
    public void frescoReturn(Bitmap uriBitmap) {
        // A failed fetch returns null, and the thumbnail then stays on screen.
        if (uriBitmap == null) return;
        this.mImageViewTouch.setImageBitmap(uriBitmap);
    }

    //================================================ INIT & SETUP ==============================================================
    private void loadFrescoImage() {
        // FrescoBitmap is given the UI handler, and this dialog is passed to it as the callback
        // that receives the bitmap.
        this.mFrescoBitmap = new FrescoBitmap(this.mFullImageUrl, AppActivity.getUiHandler());
        this.mFrescoBitmap.fetchBitmap(this);
    }

    private void setupImage() {
        this.mImageViewTouch = (ImageViewTouch) this.findViewById(R.id.image_show);
        // FIT_TO_SCREEN scales the bitmap to fit the view, so a small thumbnail and a large full
        // image open at the same on-screen size.
        this.mImageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        this.mImageViewTouch.setImageBitmap(this.theImageToShow);
        // A single tap on the image closes the dialog with the same animation as the back key.
        this.mImageViewTouch.setSingleTapListener(this::animateDismiss);
    }

    @Override
    public void onBackPressed() {
        // Overridden so that back does not close the dialog at once; dismiss() runs only when the
        // fade-out ends.
        animateDismiss();
    }

    //================================================ ANIMATIONS ==============================================================
    private void animateShowViews() {
        // The orientation is read when the dialog is shown, so it picks which source point the
        // image grows from.
        final boolean landscapeMode = CompatScreen.isLandscapeMode(this.getContext());
        {
            // The 300 ms fade runs on the whole container, which outlasts the 200 ms image
            // animation.
            final View imageContainer = this.findViewById(R.id.image_show_container);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
            alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            alphaAnimation.setDuration(300);
            imageContainer.setAnimation(alphaAnimation);
        }
        if (landscapeMode && this.mSourceCenterLandscape != null) {
            this.mImageViewTouch.setAnimation(getShowAnimations(this.mSourceCenterLandscape));
        } else if (!landscapeMode && this.mSourceCenterPortrait != null) {
            this.mImageViewTouch.setAnimation(getShowAnimations(this.mSourceCenterPortrait));
        }
    }

    /*
     * Gets one of the following that we are going to run through to show the full
     * image:
     * 1: A Scale animation that makes the image zoom from nothing to its actual size up from the center,
     * 2: A Translation animation that makes the image fly up from its source image,
     *    that was used as a thumbnail in the placeholder
     */
    private AnimationSet getShowAnimations(PointF source) {
        // Passing true makes every child animation use the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        // Scale up from center
        ScaleAnimation scaleAnimation =
                new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Pivots of 0.5 relative to self make the image grow from 0 to full size about its own
        // centre.
        animationSet.addAnimation(scaleAnimation);
        // Translate from image source position
        TranslateAnimation translateAnimation =
                new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, source.x - 0.5f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, source.y - 0.5f, Animation.RELATIVE_TO_SELF, 0.0f
                );
        // The translate starts at source minus 0.5 and ends at 0, in units of the view's own size.
        // With portrait (.5, .2) the image starts 0.3 of its height above its final place with no
        // sideways offset; with landscape (.2, .5) it starts 0.3 of its width to the left.
        animationSet.addAnimation(translateAnimation);
        // Duration set on the set applies to both the scale and the translate.
        animationSet.setDuration(200);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        return animationSet;
    }

    private void animateDismiss() {
        // Uses the orientation at dismiss time, so after a rotation the image may leave toward a
        // different point than it came from.
        final boolean landscapeMode = CompatScreen.isLandscapeMode(this.getContext());
        final LinearLayout imageContainer = (LinearLayout) this.findViewById(R.id.image_show_container);
        // Animate fadeout of closed view
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once an animation ends the view goes back to full alpha, so alpha is set to 0
                // here to keep the container from flashing back before the dialog closes.
                imageContainer.setAlpha(0f);
                // Closing is tied to the end of the 300 ms container fade, not to the shorter
                // image animation.
                ImageShowDialog.this.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        imageContainer.startAnimation(alphaAnimation);
        // Animate image
        Animation dismissAnimation = null;
        // Same rule as on show: no source point for the current orientation means no image
        // animation, only the fade.
        if (landscapeMode && this.mSourceCenterLandscape != null) dismissAnimation = this.getDismissAnimations(this.mSourceCenterLandscape);
        else if (!landscapeMode && this.mSourceCenterPortrait != null) dismissAnimation = this.getDismissAnimations(this.mSourceCenterPortrait);
        if (dismissAnimation != null) {
            dismissAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The image animation ends 100 ms before the fade; hiding the image here keeps
                    // it from snapping back to full size for that time.
                    ImageShowDialog.this.mImageViewTouch.setVisibility(View.INVISIBLE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            this.mImageViewTouch.setAnimation(dismissAnimation);
        }
    }

    /*
     * Gets one of the following that we are going to run through to dismiss the full
     * image that we are viewing:
     * 1: A Scale animation that makes the image zoom down from bigger to smaller in the center,
     * 2: A Translation animation that makes the image fly down to its source image,
     *    that was used as a thumbnail in the placeholder
     */
    private AnimationSet getDismissAnimations(PointF source) {
        // The mirror of getShowAnimations: it scales from 1 to 0 about the centre and slides from
        // 0 to the source offset.
        AnimationSet animationSet = new AnimationSet(true);
        // Scale down to center
        ScaleAnimation scaleAnimation =
                new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(scaleAnimation);
        // Translate to image source position
        TranslateAnimation translateAnimation =
                new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, source.x - 0.5f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, source.y - 0.5f
                );
        // With portrait (.5, .2) the image ends 0.3 of its height above where it started as it
        // shrinks to nothing.
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(200);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        return animationSet;
    }
}
