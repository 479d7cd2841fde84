/*
 * Wraps an inflated ProgressBar in a FrameLayout that fades the spinner in after a delay instead
 * of showing it at once. Layout attributes read once at construction can swap the spinner
 * drawable, resize it and change the delay. Visibility changes go through the overridden
 * setVisibility, which sends VISIBLE to show and INVISIBLE or GONE to hide. The mShowing flag and
 * the single alpha animator are shared by show, hide and the window attach and detach callbacks,
 * so a fade restarts only after a hide or a detach.
 */
package com.soldador.ui.general;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.soldador.main.R;

public class SoldadorLoading extends FrameLayout {

    public enum LoadingSize {
        Small, Medium, Big
    }

    public enum LoadingStyle {
        Orange, Gray, Dots
    }

    /**
     * Only one fade runs at a time; every path that starts or stops showing cancels it first.
     */
    private ObjectAnimator mAlphaAnimator = null;
    private ProgressBar mProgress;
    /**
     * Guards show against restarting the fade while it is already pending or running.
     */
    private boolean mShowing = false;
    /**
     * Default wait before the fade starts, replaced only when the delay attribute is set.
     */
    private long mShowDelayMs = 1000;

    public SoldadorLoading(Context context) {
        super(context);
        init(context, null);
    }

    public SoldadorLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SoldadorLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The fade is restarted here because detaching cancels it and clears mShowing, so a view
        // reattached as visible would otherwise stay at alpha 0.
        if (getVisibility() == VISIBLE) {
            show();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimators();
        mShowing = false;
    }

    /**
     * Inflating into this view must come first, because loadStyles resizes and restyles mProgress.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.view_soldador_loading, this);
        mProgress = findViewById(R.id.soldador_progress);

        loadStyles(context, attrs);
    }

    private void loadStyles(Context context, AttributeSet attrs) {
        // Views built in code have no attributes and keep the layout's drawable, size and the
        // default delay.
        if (attrs == null) {
            return;
        }

        final TypedArray loadingValues = context.obtainStyledAttributes(attrs, R.styleable.SoldadorLoading);
        if (loadingValues != null) {
            // styleable indices: 0 = delay, 1 = size, 2 = style
            final int loadingStyle = loadingValues.getInt(2, 0);
            // A style value of 0 or any unlisted value keeps the drawable from the layout.
            switch (loadingStyle) {
                case 1:
                    setProgressDrawable(context, R.drawable.rotate_spinner);
                    break;
                case 2:
                    setProgressDrawable(context, R.drawable.rotate_spinner_gray);
                    break;
                case 3:
                    setProgressDrawable(context, R.drawable.dots_loading);
                    // The dots drawable always uses the medium size.
                    setImageSize(context, R.dimen.soldador_loading_medium);
                    break;
            }

            // The size attribute is skipped for the dots style, so its forced medium size cannot
            // be overridden.
            if (loadingStyle != 3) {
                final int loadingSize = loadingValues.getInt(1, 0);
                switch (loadingSize) {
                    case 1:
                        setImageSize(context, R.dimen.soldador_loading_small);
                        break;
                    case 2:
                        setImageSize(context, R.dimen.soldador_loading_medium);
                        break;
                    case 3:
                        setImageSize(context, R.dimen.soldador_loading_big);
                        break;
                }
            }

            // -1 marks an absent attribute, so the 1000 ms default survives; an explicit 0 makes
            // the fade start at once.
            final int loadingDelay = loadingValues.getInteger(0, -1);
            if (loadingDelay != -1) {
                mShowDelayMs = loadingDelay;
            }

            loadingValues.recycle();
        }
    }

    private void setProgressDrawable(Context context, final int drawableRes) {
        mProgress.setIndeterminateDrawable(context.getResources().getDrawable(drawableRes));
    }

    private void setImageSize(Context context, final int dimenRes) {
        // The cast needs mProgress to sit in a FrameLayout; width and height are set to the same
        // pixel value, keeping the spinner square.
        final LayoutParams progressParams = (LayoutParams)mProgress.getLayoutParams();
        progressParams.width = progressParams.height = context.getResources().getDimensionPixelSize(dimenRes);
        mProgress.setLayoutParams(progressParams);
    }

    @Override
    public void setVisibility(final int visibility) {
        if (visibility == VISIBLE) {
            show();
        } else if (visibility == INVISIBLE) {
            hide(false);
        } else if (visibility == GONE) {
            hide(true);
        } else {
            // Any other value is passed straight to the base view.
            super.setVisibility(visibility);
        }
    }

    public void show() {
        if (mShowing) {
            return;
        }
        mShowing = true;
        cancelAnimators();

        // Alpha is zeroed before the view becomes visible so nothing flashes during the start
        // delay; with the 1000 ms default the spinner starts fading at 1 s and is fully opaque at
        // 1.5 s.
        mProgress.setAlpha(0.0f);
        super.setVisibility(VISIBLE);
        mAlphaAnimator = ObjectAnimator.ofFloat(mProgress, "alpha", 0.0f, 1.0f);
        mAlphaAnimator.setStartDelay(mShowDelayMs);
        mAlphaAnimator.setDuration(500);
        mAlphaAnimator.start();
    }

    /**
     * Uses super.setVisibility so the overridden setVisibility is not re-entered; the pending fade
     * is cancelled so a later show starts again from alpha 0.
     */
    public void hide(final boolean goneIfInvisible) {
        mShowing = false;
        if (goneIfInvisible) {
            super.setVisibility(GONE);
        } else {
            super.setVisibility(INVISIBLE);
        }
        cancelAnimators();
    }

    private void cancelAnimators() {
        if (mAlphaAnimator != null) {
            mAlphaAnimator.cancel();
            mAlphaAnimator = null;
        }
    }


}
