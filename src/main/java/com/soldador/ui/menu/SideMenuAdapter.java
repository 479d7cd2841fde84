/*
 * Supplies side-menu rows to an Android list, inflating a tablet or phone row layout and binding
 * each SideMenuElement through a ViewHolder kept in the row's tag. Rows are recycled, so binding
 * resets every property it may change.
 */
package com.soldador.ui.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldador.main.R;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.compat.CompatScreen;
import com.soldador.ui.main.StMainStyle;

import java.util.List;

public class SideMenuAdapter extends BaseAdapter {
	private static final int ITEM_TYPE_NORMAL = 1;

	private List<SideMenuElement> mMenuElements;
	private Context mCtx;
	private final boolean mTabletMode;

	public SideMenuAdapter(Context ctx, List<SideMenuElement> menuElement) {
		this.mCtx = ctx;
		this.mMenuElements = menuElement;
		mTabletMode = CompatScreen.isDeviceTablet(ctx);
	}

	/**
	 * Replaces the list reference rather than copying it, then asks the list to redraw.
	 */
	public void updateData(List<SideMenuElement> data) {
		mMenuElements = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMenuElements.size();
	}

	@Override
	public Object getItem(int position) {
		return mMenuElements.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SideMenuElement elem = mMenuElements.get(position);

		ViewHolder holder = null;

		// New rows get their holder attached as a tag in its constructor, and recycled rows read
		// it back. This works because the adapter reports a single view type.
		if (convertView == null) {
			int layoutRes = (mTabletMode ? R.layout.item_sidemenu_tablet
					: R.layout.item_sidemenu);
			convertView = LayoutInflater.from(mCtx).inflate(layoutRes, parent,
					false);
			holder = new ViewHolder(convertView);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (holder != null) {
			holder.setup(elem);
		}

		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		return ITEM_TYPE_NORMAL;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	private class ViewHolder {
		private ImageView image;
		private TextView text;

		public ViewHolder(View v) {
			image = (ImageView) v.findViewById(R.id.menu_item_image);
			text = (TextView) v.findViewById(R.id.menu_item_title);
			text.setTypeface(StMainStyle.FONT_LATO_LIGHT);
			v.setTag(this);
		}

		/**
		 * Visibility, line mode and text size are reset first because a recycled row may have been
		 * bound to a KidsOther element, which hides the image and allows wrapping.
		 */
		public void setup(SideMenuElement element) {
			image.setImageResource(element.imageRes);
			image.setVisibility(View.VISIBLE);
			text.setSingleLine(true);
			if(mTabletMode) {
				text.setTextSize(11);
			}
			ColorStateList textColorState = AppActivity.get().getResources().getColorStateList(R.color.main_menu_item_text_color);
			text.setTextColor(textColorState);

			// KidsOther rows show free text with no icon, and on tablets the text is larger (13
			// instead of 11).
			if (element.mItem == SideMenuElement.MenuItem.KidsOther) {
				text.setText(element.text);
				image.setVisibility(View.GONE);
				text.setSingleLine(false);
				if(mTabletMode) {
					text.setTextSize(13);
				}
			} else {
    			// A zero text resource stands for the admin entry, which gets a fixed label.
    			if(element.textRes == 0) {
    			    // ADMIN menu
    			    text.setText("ADMIN");
    			} else {
    			    text.setText(element.textRes);
    			}
			}
		}
	}
}
