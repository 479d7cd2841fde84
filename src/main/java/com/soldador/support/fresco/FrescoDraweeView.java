/*
 * Wraps a drawee view so callers can load an image from a URL string, show a fixed drawable or
 * round its corners without building controllers or rounding params themselves. A URL load builds
 * a new controller that carries one shared listener, and that listener only forwards failures to
 * an overridable hook. Showing a drawable or clearing first drops the controller, so a pending
 * load cannot replace what is shown. The corner setters read the current rounding params, change
 * only the radii and write them back.
 */
package com.soldador.support.fresco;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * SimpleDraweeView that loads a URL, shows a plain drawable instead, rounds its corners and
 * reports a failed load to {@link #onImageFailed(Throwable)}.
 */
public class FrescoDraweeView extends SimpleDraweeView {

    /**
     * One listener instance serves every load of this view; all callbacks other than onFailure
     * keep the base class's empty behaviour.
     */
    private final BaseControllerListener<ImageInfo> mControllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFailure(String id, Throwable throwable) {
            onImageFailed(throwable);
        }
    };

    //================================================ CONSTRUCTORS ==============================================================
    public FrescoDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public FrescoDraweeView(Context context) {
        super(context);
    }

    public FrescoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrescoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //================================================ IMAGE ==============================================================
    /**
     * Loads the image at the URL; a failure ends in {@link #onImageFailed(Throwable)}.
     */
    public void setImageUrl(String url) {
        // Passing the current controller as the old one lets the builder reuse it rather than
        // create a fresh controller for each URL.
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(url)
                .setOldController(getController())
                .setControllerListener(mControllerListener)
                .build());
    }

    /**
     * Drops the current load and image; the placeholder shows again.
     */
    public void clearImage() {
        // Dropping the controller first detaches any running load, so a late result cannot put its
        // image back into the hierarchy.
        setController(null);
        getHierarchy().reset();
    }

    /**
     * Shows the drawable as the image, in place of any load.
     */
    public void setDrawable(Drawable drawable) {
        setController(null);
        // The 1f marks the image as fully loaded, and true shows it at once without the fade-in.
        getHierarchy().setImage(drawable, 1f, true);
    }

    public void setDrawable(int resId) {
        // The drawable is resolved with this view's theme, so themed attributes inside it apply.
        setDrawable(getResources().getDrawable(resId, getContext().getTheme()));
    }

    /**
     * Called when a load started by {@link #setImageUrl(String)} fails.
     */
    protected void onImageFailed(Throwable throwable) {
    }

    //================================================ CORNERS ==============================================================
    public void setCornerRadius(float radius) {
        // Starting from the hierarchy's own params keeps border, overlay and round-as-circle
        // settings made elsewhere.
        RoundingParams roundingParams = getRoundingParams();
        roundingParams.setCornersRadius(radius);
        // The params are set back explicitly because a newly created RoundingParams object is not
        // yet attached to the hierarchy.
        getHierarchy().setRoundingParams(roundingParams);
    }

    public void setCornerRadiusResId(int resId) {
        setCornerRadius(getDimension(resId));
    }

    /**
     * Radii given as dimension ids, clockwise from the top left; 0 means a square corner.
     */
    public void setCornerRadiusResId(int topLeftResId, int topRightResId, int bottomRightResId, int bottomLeftResId) {
        RoundingParams roundingParams = getRoundingParams();
        roundingParams.setCornersRadii(getDimension(topLeftResId), getDimension(topRightResId),
                getDimension(bottomRightResId), getDimension(bottomLeftResId));
        getHierarchy().setRoundingParams(roundingParams);
    }

    private RoundingParams getRoundingParams() {
        RoundingParams roundingParams = getHierarchy().getRoundingParams();
        return roundingParams != null ? roundingParams : new RoundingParams();
    }

    private float getDimension(int resId) {
        // An id of 0 reads no resource. For example, (R.dimen.r, R.dimen.r, 0, 0) rounds only the
        // top corners.
        return resId == 0 ? 0f : getResources().getDimension(resId);
    }
}
