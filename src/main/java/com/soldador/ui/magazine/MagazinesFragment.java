/*
 * Shows the magazines list with a categories panel and reloads the magazines for the chosen
 * category. toggleCategories slides the magazines container right by the width of the categories
 * list and shows a click-catching view over the magazines, so a tap there slides it back.
 * Categories come from CategoryDataStore, are sorted by name and handed to CategoriesAdapter,
 * whose selection calls back into onCategorySelected. mSelectedCategory is shared by the toolbar
 * title, the page request in preProcessOperationParam and the analytics event in trackView.
 */
package com.soldador.ui.magazine;

import android.animation.ObjectAnimator;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldador.datastore.magazines.CategoryDataStore;
import com.soldador.datastore.magazines.CategoryPojo;
import com.soldador.datastore.magazines.MagazineOperationParam;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.main.R;
import com.soldador.segment.io.StSegment;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.compat.CompatScreen;
import com.soldador.support.pillar.activity.PillarActivity;
import com.soldador.ui.base.BaseMagazinesFragment;
import com.soldador.ui.base.EkDividerItemDecoration;
import com.soldador.ui.general.SubscriptionBanner;
import com.soldador.ui.main.MainCanvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MagazinesFragment extends BaseMagazinesFragment implements CategoriesAdapter.CategoriesListener {
    /**
     * Page size sent with every magazines request.
     */
    private static final int MAGAZINES_PAGINATION_BUNCH = 30;

    private RecyclerView mCategoriesList;
    private FrameLayout mSlideContainer;
    private FrameLayout mMagazinesContainer;
    private View mMagazinesOverClick;
    private TextView mCategoriesTitle;
    private CategoriesAdapter mCategoriesAdapter;
    private boolean mShowingCategories;
    private ObjectAnimator mCategoriesAnimator;
    /**
     * Starts as the all-categories entry, so setCategories always has a non-null selection to
     * compare ids against.
     */
    private CategoryPojo mSelectedCategory = CategoryPojo.buildAllCategory();

    public static MagazinesFragment newInstance(MainCanvas mc) {
        MagazinesFragment categoriesMagazinesFragment = new MagazinesFragment();
        categoriesMagazinesFragment.setMainCanvas(mc);
        return categoriesMagazinesFragment;
    }

    /**
     * mSlideContainer and mMagazinesContainer are assigned in inflateRootView and read by the
     * setup calls below. setupCategoriesList must run before setCategoriesPadding, which pads
     * mCategoriesList. The outer slide container is returned as the fragment's view, not the root
     * given to the base class.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        super.onCreateView(inflater, container);

        setupCategoriesList();
        setupToolbar();
        setCategoriesPadding();

        return mSlideContainer;
    }

    /**
     * Inflates the whole layout but gives the base class only the inner magazines container. The
     * base class therefore works inside the part that slides, and the categories list stays
     * outside it.
     */
    @Override
    protected View inflateRootView(LayoutInflater inflater, ViewGroup container) {
        mSlideContainer = (FrameLayout) inflater.inflate(R.layout.fragment_categories_magazines, container, false);
        mMagazinesContainer = mSlideContainer.findViewById(R.id.magazines_container);
        return mMagazinesContainer;
    }

    /**
     * The first page shows the main loader, and later pages switch the adapter into loading mode;
     * mAdapter may still be null here. Categories are requested alongside the magazine refresh.
     */
    @Override
    public void onViewCreated(View view) {
        if (mLastPage == 1) {
            setMainLoading(true);
        } else {
            if (mAdapter != null) {
                mAdapter.setLoadingMode(true);
            }
        }

        onGetMagazines(new ArrayList<>(), null, true);

        setOnResumeListener();
        getCategories();
        doRefresh(false);
    }

    @Override
    public void onRefresh() {
        doRefresh(false);
    }

    @Override
    protected void paginateOldMagazines() {
        super.paginateOldMagazines();
    }

    @Override
    protected void onBannerSizeUpdated(int bannerHeight) {
        super.onBannerSizeUpdated(bannerHeight);
        setCategoriesPadding();
    }

    /**
     * Logs a view each time the activity resumes, in addition to the trackView calls made when the
     * category changes.
     */
    private void setOnResumeListener() {
        new HappeningListener(param -> {
            trackView();
            return null;
        }, PillarActivity.ActivityEvent.ON_RESUME, AppActivity.getActivityId(),
                new int[]{AppActivity.getActivityId(), mCustomGroupId}).startListening();
    }

    /**
     * A selection with an id of zero or below is reported as id -1 named All.
     * preProcessOperationParam uses the same rule to leave out the category filter.
     */
    private void trackView() {
        int catId = -1;
        String catName = "All";
        if (mSelectedCategory != null && mSelectedCategory.valId() > 0) {
            catId = mSelectedCategory.valId();
            catName = mSelectedCategory.valName();
        }
        StSegment.track("Viewed Magazines", "category_id", catId, "category_name", catName);
    }

    private void setupCategoriesList() {
        mCategoriesList = mSlideContainer.findViewById(R.id.categories_list);
        mCategoriesList.setLayoutManager(new LinearLayoutManager(mContext));
        if (mCategoriesAdapter == null) {
            mCategoriesAdapter = new CategoriesAdapter(this);
        }
        mCategoriesList.addItemDecoration(new EkDividerItemDecoration(mContext, R.drawable.list_divider_drawable));
        mCategoriesList.setAdapter(mCategoriesAdapter);

        mMagazinesOverClick = mMagazinesContainer.findViewById(R.id.magazines_over_click_view);
        // The over-click view is only visible while the panel is open, so a tap on it always
        // closes the panel.
        mMagazinesOverClick.setOnClickListener(view -> toggleCategories());
    }

    /**
     * Pads the bottom of the list by the banner height so the last rows can scroll clear of the
     * banner. It runs again on every banner size change.
     */
    protected void setCategoriesPadding() {
        int bannerHeight = SubscriptionBanner.getBannerHeight();
        mCategoriesList.setPadding(0, 0, 0, bannerHeight);
    }

    /**
     * Tablets use the text button with the categories title. Phones hide that button and show
     * their own toggle view instead. Both toggle the panel, and mCategoriesTitle later shows the
     * name of the selected category.
     */
    private void setupToolbar() {
        FrameLayout customTitleHolder = mMainCanvas.getToolbar().getTitleHolder().getFrameForCustomTitle();
        LinearLayout categoryHolder = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.toolbar_categories_title, customTitleHolder, false);

        if (CompatScreen.isDeviceTablet(mContext)) {
            Button title = categoryHolder.findViewById(R.id.toggle_categories_btn);
            title.setOnClickListener(view -> toggleCategories());
            title.setAllCaps(false);
            title.setText(R.string.categories_title);
        } else {
            categoryHolder.findViewById(R.id.toggle_categories_btn).setVisibility(View.GONE);

            View titlePhone = categoryHolder.findViewById(R.id.toggle_categories_btn_phone);
            titlePhone.setVisibility(View.VISIBLE);
            titlePhone.setOnClickListener(view -> toggleCategories());
        }

        mCategoriesTitle = categoryHolder.findViewById(R.id.category_selected_text);
        if (!CompatScreen.isDeviceTablet(AppActivity.get())) {
            mCategoriesTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        }
        customTitleHolder.addView(categoryHolder);
    }

    /**
     * Cancelling first lets a second tap reverse the slide midway, because the new animator starts
     * from the current translationX. Opening slides by the list's current width, so the list must
     * already be laid out. bringToFront keeps the over-click view above the magazine views.
     */
    private synchronized void toggleCategories() {
        if (mCategoriesAnimator != null) {
            mCategoriesAnimator.cancel();
        }

        if (mShowingCategories) {
            mShowingCategories = false;
            mCategoriesAnimator = ObjectAnimator.ofFloat(mMagazinesContainer, "translationX", 0);
            mMagazinesOverClick.setVisibility(View.GONE);
        } else {
            mShowingCategories = true;
            mCategoriesAnimator = ObjectAnimator.ofFloat(mMagazinesContainer, "translationX", mCategoriesList.getWidth());
            mMagazinesOverClick.bringToFront();
            mMagazinesOverClick.setVisibility(View.VISIBLE);
        }
        mCategoriesAnimator.start();
    }

    /**
     * The store returns a list directly and also calls back on mUiHandler. A non-empty direct
     * result fills the panel at once, and a successful callback fills it again; a failed callback
     * leaves the current rows in place.
     */
    private void getCategories() {
        List<CategoryPojo> categories = CategoryDataStore.queryAndRefreshCategories(false,
                asyncResult -> {
                    if (asyncResult.operation.isSuccess()) {
                        updateCategories(asyncResult.data);
                    }
                }, mUiHandler);

        if (categories != null && !categories.isEmpty()) {
            updateCategories(categories);
        }
    }

    /**
     * Sorts the given list in place with String.compareTo, which is case-sensitive, so for example
     * "Zebra" sorts before "apple".
     */
    private void updateCategories(List<CategoryPojo> categories) {
        Collections.sort(categories, (p1, p2) -> p1.valName().compareTo(p2.valName()));
        mCategoriesAdapter.setCategories(categories, mSelectedCategory);
    }

    /**
     * Runs for each magazines request: it always asks for 30 per page, and adds a category filter
     * only for an id above zero.
     */
    @Override
    protected void preProcessOperationParam(MagazineOperationParam operationParam) {
        operationParam.setPerPage(MAGAZINES_PAGINATION_BUNCH);

        if (mSelectedCategory != null && mSelectedCategory.valId() > 0) {
            operationParam.setCategory(mSelectedCategory.valId());
        }
    }

    /**
     * Picking the current category again only toggles the panel. A new category updates the
     * toolbar title, refreshes the magazines and logs a view. toggleCategories runs in both cases,
     * so the panel closes when it was open at the time of the tap.
     */
    @Override
    public void onCategorySelected(CategoryPojo category) {
        if (mSelectedCategory == null || !mSelectedCategory.equals(category)) {
            mSelectedCategory = category;
            mCategoriesTitle.setText(category.valName());

            doRefresh(true);
            trackView();
        }

        toggleCategories();
    }
}
