/*
 * Shows text collapsed to a fixed number of lines with a gradient and a toggle label, and animates
 * the text's max height open or shut on click. Setting text hides the toggle and restores the
 * collapsed cap. It then waits one global layout, because the text layout only exists after
 * layout, before calculateViewSize counts lines. That method either shows everything when the text
 * is only slightly longer than the collapsed size or enables the toggle. onLayout refreshes the
 * full height whenever the measured width changes.
 */
package com.soldador.support.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldador.main.R;
import com.soldador.support.log.StLog;

/**
 * A View with an expanding text "More" to show the complete text. And a "less" to hide it.
 */
public class ExpandableText extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "ExpandableText";
    private TextView mMainText;
    private View mGradient;
    private ObjectAnimator mTextAnimator;
    private ObjectAnimator mGradientAnimator;
    private TextView mExpandBtn;
    private boolean mExpanded;
    private int mCollapsedHeight;
    /**
     * Collapsed size in lines; with the threshold of 2, text of up to 6 lines is shown in full.
     */
    private int mCollapsedLines = 5;
    private int mLinesThreshold = 2;
    /**
     * Full text height in pixels (line count times line height), or 20000 when the text has no
     * layout yet.
     */
    private int mTotalHeight;
    private int mLineCount;
    private String mViewMoreString;
    private String mViewLessString;
    /**
     * Set on the first layout; setTextSize only reruns the collapse logic after that.
     */
    private boolean mLaidOut;
    /**
     * Compared in onLayout so that the full height is only recounted when the width changes, since
     * rewrapping alters the line count.
     */
    private int mLastMeasuredWidth;

    public ExpandableText(Context context) {
        super(context);
        init(context, null);
    }

    public ExpandableText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ExpandableText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflates the child views into this layout before they are looked up; every later method
        // relies on the three view fields.
        inflate(getContext(), R.layout.view_expandable_text, this);
        setOrientation(VERTICAL);
        mMainText = (TextView) findViewById(R.id.expandable_view_text);
        mExpandBtn = (TextView) findViewById(R.id.expandable_view_button);
        mGradient = findViewById(R.id.expandable_view_gradient);

        loadStyles(attrs);
        // Must follow the view lookup because it reads the text view's line height.
        computeCollapsedHeight();
    }

    private void loadStyles(AttributeSet attrs) {
    }

    private void computeCollapsedHeight() {
        // With 5 lines and a 40 px line height the cap is 200 px.
        mCollapsedHeight = (int) Math.floor(mCollapsedLines * mMainText.getLineHeight());
        mMainText.setMaxHeight(mCollapsedHeight);
    }

    public void setTextSize(float size) {
        mMainText.setTextSize(size);
        // Line height follows text size, so the collapsed cap is recomputed before anything is
        // relaid out.
        computeCollapsedHeight();
        if (mLaidOut) {
            onPropertiesChanged();
        }
    }

    public void setText(String text) {
        mMainText.setText(text);
        onPropertiesChanged();
    }

    public void setText(int resid) {
        mMainText.setText(resid);
        onPropertiesChanged();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        mLaidOut = true;
        if (getMeasuredWidth() != mLastMeasuredWidth) {
            mLastMeasuredWidth = getMeasuredWidth();

            calculateTotalTextHeight();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stop any currently running animations
        cancelAnimators();
    }

    private void cancelAnimators() {
        if (mTextAnimator != null) mTextAnimator.cancel();
        if (mGradientAnimator != null) mGradientAnimator.cancel();
    }

    private void onPropertiesChanged() {
        // Clears the previous text's toggle state until the new line count is known.
        mGradient.setVisibility(View.GONE);
        mExpandBtn.setVisibility(View.GONE);
        mMainText.setMaxHeight(mCollapsedHeight);

        // The listener registers itself in its constructor and removes itself on its first call,
        // so the anonymous instance needs no stored reference.
        new OneTimeOnGlobalLayoutListener(mMainText) {
            @Override
            public void onOneTimeGlobalLayout() {
                calculateViewSize();
            }
        };
    }

    private void calculateTotalTextHeight() {

        if (mMainText.getLayout() == null) {

            mTotalHeight = 20000;
            return;
        }

        // The layout holds every line even while the view's height is capped, e.g. 12 lines at 40
        // px gives 480.
        mLineCount = mMainText.getLayout().getLineCount();
        int lineHeight = mMainText.getLineHeight();
        mTotalHeight = (int) Math.floor(mLineCount * lineHeight);
    }

    private void calculateViewSize() {

        calculateTotalTextHeight();

        // With 5 collapsed lines, 6 lines gives 1 < 2 and shows everything; 7 lines gives 2 and
        // enables the toggle.
        if( mLineCount - mCollapsedLines < mLinesThreshold) {
            mMainText.setMaxHeight(mTotalHeight);  // Just expand
            mGradient.setVisibility(View.GONE);
            mExpandBtn.setVisibility(GONE);
            mExpanded = true;
            // Drops the click handler so that fully shown text no longer toggles.
            setOnClickListener(null);
            setClickable(false);
        } else {
            mGradient.setVisibility(View.VISIBLE);
            mExpandBtn.setVisibility(VISIBLE);
            mExpandBtn.setText(mViewMoreString);
            mExpanded = false;
            setOnClickListener(this);
            setClickable(true);
        }
    }

    private void toggleText() {
        // Nothing to animate without the text and gradient views
        if ((mMainText == null) || (mGradient == null)) return;

        // Stop any currently running animations
        cancelAnimators();

        // Each animator gets only an end value, so it starts from the text's current max height;
        // after the cancel above, a quick second click reverses from wherever the last animation
        // stopped.
        if(mExpanded) {
            mExpanded = false;
            try {
                mTextAnimator = ObjectAnimator.ofInt(mMainText, "maxHeight", mCollapsedHeight);
                mTextAnimator.start();
                // The gradient fades in as the text shrinks and fades out as it grows below.
                mGradientAnimator = ObjectAnimator.ofFloat(mGradient, "alpha", 0f, 1f);
                mGradientAnimator.start();
                mExpandBtn.setText(mViewMoreString);
            } catch (NullPointerException e) {
                StLog.logException(e);
            }
        } else {
            mExpanded = true;
            try {
                mTextAnimator = ObjectAnimator.ofInt(mMainText, "maxHeight", mTotalHeight);
                mTextAnimator.start();
                mGradientAnimator = ObjectAnimator.ofFloat(mGradient, "alpha", 1f, 0f);
                mGradientAnimator.start();
                mExpandBtn.setText(mViewLessString);
            } catch (NullPointerException e) {
                StLog.logException(e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        toggleText();
    }
}
