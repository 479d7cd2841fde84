/*
 * Shows a three-page swipeable tutorial with a row of dot indicators, one dot per page. The
 * ViewPager's page change listener records the selected page and repaints the dots, so swipes and
 * programmatic page changes both keep them in sync. Tapping the indicator row moves to the next
 * page and wraps from the last page back to the first. Each page is a TutorialPageFragment built
 * by the inner adapter with an image and a text resource chosen by position.
 */
package com.soldador.ui.clip;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soldador.main.R;
import com.soldador.support.pillar.PillarContainer;
import com.soldador.support.pillar.PillarContainerPagerAdapter;
import com.soldador.ui.main.StMainStyle;

/**
 * Tutorial pages for clips.
 * See {@link ClipsInsideTutorial#onCreateView(LayoutInflater inflater, ViewGroup container)}
 */
public class ClipsInsideTutorial extends PillarContainer implements View.OnClickListener {

    /**
     * Used both as the adapter count and as the number of dots; a new page also needs its own case
     * in getItem.
     */
    private static final int TUTORIAL_PAGES = 3;
    /**
     * Index of the page shown, which decides the lit dot.
     */
    private int mPageSelected = 0;

    private ViewPager mPager;
    private LinearLayout mIndicatorsContainer;
    
    private View mRoot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        mRoot = inflater.inflate(R.layout.fragment_clips_tutorial, container, false);
        setupView();
        return mRoot;
    }

    /**
     * Set the content of the view.
     */
    private void setupView() {

        mPager = (ViewPager) mRoot.findViewById(R.id.tutorial_pager);
        TutorialPagerAdapter adapter = new TutorialPagerAdapter();
        mPager.setAdapter(adapter);
        // Keeps mPageSelected equal to the pager's position after both swipes and setCurrentItem
        // calls.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mPageSelected = position;
                updateIndicators();
            }
        });

        mIndicatorsContainer = (LinearLayout) mRoot.findViewById(R.id.pager_indicators_container);
        // Taps anywhere on the dot row advance the tutorial through onClick.
        mIndicatorsContainer.setOnClickListener(this);
        // One ImageView is added per page, so a child index in updateIndicators is also a page
        // index.
        for (int i = 0; i < TUTORIAL_PAGES; i++) {
            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(StMainStyle.DIP_6, StMainStyle.DIP_6, StMainStyle.DIP_6, StMainStyle.DIP_6);
            imageView.setLayoutParams(params);
            mIndicatorsContainer.addView(imageView);
        }
        // Paints the dots once for page 0 before any page change.
        updateIndicators();
    }

    private void updateIndicators() {
        // Exactly one dot, the one at mPageSelected, is drawn as on.
        for (int i = 0; i < mIndicatorsContainer.getChildCount(); ++i) {
            ImageView imageView = (ImageView) mIndicatorsContainer.getChildAt(i);
            if (i == mPageSelected) {
                imageView.setImageResource(R.drawable.circle_gray_indicator_on);
            } else {
                imageView.setImageResource(R.drawable.circle_gray_indicator_off);
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int currentPage = mPageSelected;
        // The counter is raised here and the next page is shown. The page change
        // callback then overwrites mPageSelected with the actual position.
        ++mPageSelected;
        // From page 0 this moves to 1; on page 2, 2 + 1 is not less than 3, so it wraps to page 0.
        if (currentPage + 1 < TUTORIAL_PAGES) {
            mPager.setCurrentItem(currentPage + 1);
        } else {
            mPager.setCurrentItem(0);
        }
    }

    private class TutorialPagerAdapter extends PillarContainerPagerAdapter {

        @Override
        public PillarContainer getItem(int position) {
            // A position outside 0 to 2 leaves both ids at 0, and the page then keeps its layout
            // defaults.
            int imageRes = 0;
            int descrRes = 0;
            switch (position) {
                case 0:
                    imageRes = R.drawable.img1_clip_tutorial;
                    descrRes = R.string.clip_tutorial_clipboards_message;
                    break;
                case 1:
                    imageRes = R.drawable.img2_clip_tutorial;
                    descrRes = R.string.clip_tutorial_clip_message;
                    break;
                case 2:
                    imageRes = R.drawable.img3_clip_tutorial;
                    descrRes = R.string.clip_tutorial_share_message;
                    break;
            }
            // A new page fragment is made for each call, carrying the resource ids chosen above.
            TutorialPageFragment tutorialPageFragment = new TutorialPageFragment();
            tutorialPageFragment.setData(imageRes, descrRes);
            return tutorialPageFragment;
        }

        @Override
        public int getCount() {
            return TUTORIAL_PAGES;
        }
    }

    /**
     * Fragment for tutorial slide
     * See {@link TutorialPageFragment#onCreateView(LayoutInflater inflater, ViewGroup container)}
     */
    public static class TutorialPageFragment extends PillarContainer {

        /**
         * The Image res.
         */
        private int mImageRes;
        /**
         * The Description res.
         */
        private int mDescriptionRes;

        /**
         * Sets data to be displayed in the page.
         *
         * @param for_imageResId       the for image res id
         * @param for_descriptionResId the for description res id
         */
        public void setData(int for_imageResId, int for_descriptionResId) {
            mImageRes = for_imageResId;
            mDescriptionRes = for_descriptionResId;
        }

        @Override
        @SuppressWarnings("ConstantConditions")
        public View onCreateView(LayoutInflater inflater, ViewGroup container) {
            View page = inflater.inflate(R.layout.fragment_clips_tutorial_slide, container, false);
            // An id of 0 means none was set, so the layout's own image is kept; the same holds for
            // the text below.
            if (mImageRes > 0) {
                ImageView imageView = (ImageView) page.findViewById(R.id.tutorial_page_image);
                imageView.setImageResource(mImageRes);
            }
            if (mDescriptionRes > 0) {
                TextView textView = (TextView) page.findViewById(R.id.tutorial_page_text);
                textView.setText(mDescriptionRes);
            }
            return page;
        }
    }
}
