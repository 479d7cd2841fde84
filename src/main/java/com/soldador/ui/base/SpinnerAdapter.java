/*
 * Backs an Android Spinner with a list of items whose text comes from the subclass's getTitle. The
 * adapter also serves as the spinner's selection listener: setupOnToolbarViewGroup inflates a
 * spinner into a given view group and binds this object as both adapter and listener, and
 * setupOnSleekToolbar puts that into a stretched custom title of a toolbar. Each selection stores
 * its index, which getDropDownView uses to highlight the chosen row, and then passes item and
 * index to the optional OnSpinnerItemSelectedListener.
 */
package com.soldador.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldador.lib.sleek.base.androidui.SleekNativeView;
import com.soldador.main.R;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.view.TypefaceTextView;
import com.soldador.ui.main.StMainStyle;
import com.soldador.ui.main.toolbar.Toolbar;

import java.util.ArrayList;
import java.util.List;

public abstract class SpinnerAdapter<T> extends BaseAdapter implements AdapterView.OnItemSelectedListener {



    // -------------------------------------------------------------------------------------------------------
    // XX: TYPEDEF INTERFACES
    // -------------------------------------------------------------------------------------------------------
    
    public interface OnSpinnerItemSelectedListener<T> {
        void onSpinnerItemSelected(T item, int index);
    }


    
    // -------------------------------------------------------------------------------------------------------
    // XX: VARIABLES
    // -------------------------------------------------------------------------------------------------------

    protected final List<T> mItems = new ArrayList<>();
    private final Context mContext;
    /**
     * Optional; selections are still recorded when it is null.
     */
    private OnSpinnerItemSelectedListener<T> mListener;
    private final int mItemLayoutRes;
    /**
     * Index of the last selection the spinner reported, starting at the first item before any
     * callback.
     */
    private int mSelectedIndex = 0;



    // -------------------------------------------------------------------------------------------------------
    // XX: CONSTRUCTORS
    // -------------------------------------------------------------------------------------------------------

    public SpinnerAdapter(Context context, int itemLayoutRes) {
        this.mContext = context;
        this.mItemLayoutRes = itemLayoutRes;
    }

    public void setListener(OnSpinnerItemSelectedListener<T> listener) {
        this.mListener = listener;
    }
    
    public Spinner setupOnSleekToolbar(Toolbar toolbar) {
        // The FrameLayout is built from the context returned by AppActivity.get(), not from
        // mContext, and the spinner is inflated into it before it is wrapped.
        FrameLayout layout = new FrameLayout(AppActivity.get());
        Spinner spinner = setupOnToolbarViewGroup(layout);
        
        SleekNativeView view = new SleekNativeView<>(layout, true, true, false, 0, true);
        view.setOnFocusChangeRefreshBounds();
        
        // Stretch to full
        view.getLayout()
                .setLayPosX(11, 0, null, 0f)
                .setLaySizeW(11, 0, null, 1f)
        ;
        
        // Puts the spinner container in place of the toolbar's title; the returned spinner lets
        // callers set the selection.
        toolbar.getTitleHolder().setCustomTitle(view);
        
        return spinner;
    }

    public Spinner setupOnToolbarViewGroup(ViewGroup toolbar) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.toolbar_spinner,
                toolbar, false);
        toolbar.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        final Spinner spinner = (Spinner) view.findViewById(R.id.toolbar_spinner);
        // Registering this as both adapter and item-selected listener keeps mSelectedIndex in step
        // with the spinner.
        spinner.setAdapter(this);
        spinner.setOnItemSelectedListener(this);
        
        return spinner;
    }

    /**
     * Empties the items without notifying, so a bound spinner shows the change only after
     * notifyDataSetChanged.
     */
    public void clear() {
        mItems.clear();
    }



    // -------------------------------------------------------------------------------------------------------
    // XX: SPINNER ADAPTER METHODS
    // -------------------------------------------------------------------------------------------------------

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a row only until the list changes.
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown and closed views use different layouts, so a recycled view is reused only when
        // its tag marks the matching kind; otherwise a fresh one is inflated and tagged.
        if (convertView == null || !convertView.getTag().toString().equals("DROPDOWN")) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.spinner_item_dropdown, parent, false);
            convertView.setTag("DROPDOWN");
        }

        TypefaceTextView textView = (TypefaceTextView) convertView.findViewById(android.R.id.text1);
        textView.setText(getTitle(position));

        // See if this position is already selected
        if (position == mSelectedIndex) {
            // The selected row gets the orange color and the regular font, others gray and the
            // light font, so the open list marks the current choice.
            textView.setTextColor(AppResources.getColor(R.color.soldador_orange));
            textView.setTypeface(StMainStyle.FONT_LATO_REGULAR);
        }

        // Not selected
        else {
            textView.setTextColor(AppResources.getColor(R.color.dark_gray));
            textView.setTypeface(StMainStyle.FONT_LATO_LIGHT);
        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Same tag check as the dropdown view, using the layout given to the constructor.
        if (convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN")) {
            convertView = LayoutInflater.from(mContext).inflate(mItemLayoutRes, parent, false);
            convertView.setTag("NON_DROPDOWN");
        }

        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(getTitle(position));

        return convertView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The index is saved before the listener runs, so dropdown rows drawn afterwards highlight
        // this choice.
        mSelectedIndex = position;
        if (mListener != null) {
            mListener.onSpinnerItemSelected(getItem(position), position);
        }
    }

    /**
     * An empty selection leaves mSelectedIndex and the listener untouched.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }



    // -------------------------------------------------------------------------------------------------------
    // XX: ABSTRACT
    // -------------------------------------------------------------------------------------------------------

    protected abstract String getTitle(int position);
}
