/*
 * Feeds the categories side list. setCategories builds one row item per category, preceded by a
 * built-in all-categories row, and marks whichever row has the same id as the current selection.
 * Each item is a CategoryAdapterItem that is either a category row or a titled section row, and
 * getDataViewType passes its type to onCreateDataViewHolder to pick the layout. A tap on a
 * category row goes through the holder's onClick to selectCategory, which re-marks the selection
 * across mData, redraws the rows and then notifies the CategoriesListener. The selected flag lives
 * on the CategoryPojo objects themselves, so the adapter changes the objects it is given.
 */
package com.soldador.ui.magazine;

import android.animation.Animator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldador.datastore.magazines.CategoryPojo;
import com.soldador.main.R;
import com.soldador.support.app.resources.AppResources;
import com.soldador.ui.base.BasePaginationAdapter;
import com.soldador.ui.main.StMainStyle;

import java.util.ArrayList;
import java.util.List;

public class CategoriesAdapter extends BasePaginationAdapter<CategoriesAdapter.CategoryAdapterItem> {
    /**
     * View type ids, also stored in each item's mItemType and checked by onCreateDataViewHolder
     * and the holder constructor, so they must stay distinct.
     */
    private static final int ITEM_TYPE_CATEGORY = 0;
    private static final int ITEM_TYPE_SECTION = 1;

    private final CategoriesListener mListener;

    public CategoriesAdapter(CategoriesListener listener) {
        super(new ArrayList<>());
        this.mListener = listener;
    }

    /**
     * Rebuilds the whole row list; selectCategory must not be null because its id is read for
     * every row. Selection is matched by valId here, so a category with the same id is marked even
     * when it is a different object. For example, with categories of ids 3 and 7 and a selection
     * of id 7, only the row with id 7 is marked, plus the all row if its id is also 7.
     */
    public void setCategories(List<CategoryPojo> categories, CategoryPojo selectCategory) {
        List<CategoryAdapterItem> list = new ArrayList<>();

        CategoryPojo allCat = CategoryPojo.buildAllCategory();
        allCat.setSelected(allCat.valId() == selectCategory.valId());
        list.add(new CategoryAdapterItem().setupWithCategory(allCat, false));

        for (CategoryPojo category : categories) {
            category.setSelected(category.valId() == selectCategory.valId());
            list.add(new CategoryAdapterItem().setupWithCategory(category, false));
        }

        setData(list, true);
    }

    /**
     * Matches with CategoryPojo.equals rather than by id. Every item is visited so the previously
     * selected row gets cleared, and the whole list is redrawn because any row may change colour.
     * The listener runs after the flags are updated.
     */
    private void selectCategory(CategoryPojo category) {
        for (CategoryAdapterItem categoryAdapterItem : mData) {
            categoryAdapterItem.selectIfMatches(category);
        }
        notifyDataSetChanged();

        mListener.onCategorySelected(category);
    }

    @Override
    public int getDataViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        // Both view types share CategoryViewHolder, which uses viewType to decide which child
        // views to look up and where to attach its click listener.
        if (viewType == ITEM_TYPE_CATEGORY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
            return new CategoryViewHolder(view, viewType);
        } else if (viewType == ITEM_TYPE_SECTION) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_section, parent, false);
            return new CategoryViewHolder(view, viewType);
        }
        return null;
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CategoryViewHolder) {
            ((CategoryViewHolder) holder).setupWithItem(mData.get(position));
        }
    }

    @Override
    protected Animator[] getAnimatorsBottom(View itemView) {
        return null;
    }

    /**
     * A category row holds mCategory and no title, and a section row holds a title and no
     * category. The holder's setupWithItem relies on mCategory being null to treat an item as a
     * section.
     */
    public class CategoryAdapterItem {
        private CategoryPojo mCategory;
        private String mTitle;
        private boolean mShowEdit;
        private boolean mIsHighlight;
        private int mItemType;

        /**
         * Returns this so creation and setup can be chained, as setCategories does.
         */
        public CategoryAdapterItem setupWithCategory(CategoryPojo category, boolean highlight) {
            this.mCategory = category;
            this.mShowEdit = false;
            this.mIsHighlight = highlight;
            this.mItemType = ITEM_TYPE_CATEGORY;
            return this;
        }

        /**
         * Section rows take their text from string resources; this is the only setup that turns
         * mShowEdit on.
         */
        public CategoryAdapterItem setupMyInterests() {
            this.mTitle = AppResources.getString(R.string.categories_my_interests);
            this.mShowEdit = true;
            this.mIsHighlight = false;
            this.mItemType = ITEM_TYPE_SECTION;
            return this;
        }

        public CategoryAdapterItem setupOthers() {
            this.mTitle = AppResources.getString(R.string.categories_others);
            this.mShowEdit = false;
            this.mIsHighlight = false;
            this.mItemType = ITEM_TYPE_SECTION;
            return this;
        }

        /**
         * Section rows have no category and are skipped. Category rows are set to selected or
         * deselected, so one pass over all items moves the selection.
         */
        public void selectIfMatches(CategoryPojo category) {
            if (mCategory != null) {
                mCategory.setSelected(mCategory.equals(category));
            }
        }

        public String getTitle() {
            return mTitle;
        }

        public CategoryPojo getCategory() {
            return mCategory;
        }

        public boolean showEdit() {
            return mShowEdit;
        }

        public boolean isHighlight() {
            return mIsHighlight;
        }

        public int getItemType() {
            return mItemType;
        }

        /**
         * Matches equals: the category decides when present, otherwise the title does, and an item
         * with neither hashes to 0.
         */
        @Override
        public int hashCode() {
            if (mCategory != null) {
                return mCategory.hashCode();
            } else if (mTitle != null) {
                return mTitle.hashCode();
            } else {
                return 0;
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || !(obj instanceof CategoryAdapterItem)) {
                return false;
            }

            // A category row never equals a section row, because the category row has no title.
            // Two items with neither a category nor a title are unequal unless they are the same
            // object.
            CategoryAdapterItem item = (CategoryAdapterItem) obj;
            if (mCategory != null && item.mCategory != null) {
                return mCategory.equals(item.mCategory);
            } else if (mTitle != null && item.mTitle != null) {
                return mTitle.equals(item.mTitle);
            } else {
                return false;
            }
        }
    }

    /**
     * mCategoryPojo remembers the bound category so the click handler knows what to select.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CategoryPojo mCategoryPojo;
        private TextView mTitleText;
        private TextView mEditSection;

        /**
         * For a category row the whole row takes clicks; for a section row only the edit view
         * does.
         */
        CategoryViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == ITEM_TYPE_CATEGORY) {
                mTitleText = itemView.findViewById(R.id.category_title);
                itemView.setOnClickListener(this);
            } else if (viewType == ITEM_TYPE_SECTION) {
                mTitleText = itemView.findViewById(R.id.category_section_text);
                mEditSection = itemView.findViewById(R.id.category_section_edit);
                mEditSection.setOnClickListener(this);
            }
        }

        public void setupWithItem(CategoryAdapterItem item) {
            if (item.getCategory() != null) {
                setupWithCategory(item);
            } else {
                setupWithSection(item);
            }
        }

        /**
         * Being selected wins over highlight. A selected row is orange regular, a highlighted
         * unselected row is darker gray regular, and any other row is dark gray light. Each branch
         * sets both colour and typeface, because a recycled holder would otherwise keep the style
         * of the row it showed before.
         */
        public void setupWithCategory(CategoryAdapterItem item) {
            mCategoryPojo = item.getCategory();
            mTitleText.setText(mCategoryPojo.valName());

            if (mCategoryPojo.isSelected()) {
                mTitleText.setTextColor(AppResources.getColor(R.color.soldador_orange));
                mTitleText.setTypeface(StMainStyle.FONT_LATO_REGULAR);
            } else if (item.isHighlight()) {
                mTitleText.setTextColor(AppResources.getColor(R.color.darker_gray));
                mTitleText.setTypeface(StMainStyle.FONT_LATO_REGULAR);
            } else {
                mTitleText.setTextColor(AppResources.getColor(R.color.dark_gray));
                mTitleText.setTypeface(StMainStyle.FONT_LATO_LIGHT);
            }
        }

        /**
         * Section rows show only their title; the edit view is hidden on each bind.
         */
        public void setupWithSection(CategoryAdapterItem item) {
            mTitleText.setText(item.getTitle());
            mEditSection.setVisibility(View.GONE);
        }

        /**
         * Only a tap on the row itself selects; clicks from other views registered here do
         * nothing.
         */
        @Override
        public void onClick(View v) {
            if (v == itemView) {
                selectCategory(mCategoryPojo);
            }
        }
    }

    /**
     * Called after the adapter has already updated the selected flags.
     */
    public interface CategoriesListener {
        void onCategorySelected(CategoryPojo category);
    }
}
