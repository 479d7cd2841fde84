/*
 * An immutable side-menu entry. It is either a menu item with text and image resource ids, or a
 * free-text KidsOther entry whose resource ids are zero and whose text the adapter shows directly.
 */
package com.soldador.ui.menu;

public class SideMenuElement {
	public enum MenuItem {
		Search, Admin, Magazines, Kids, KidsBack, KidsHome, KidsOther, Favourites, Clips, Downloads, Account
	}
	public final MenuItem mItem;
	public final int imageRes;
	public final int textRes;
	public final String text;
	
	public SideMenuElement(MenuItem item, int textRes, int imageRes) {
		this.mItem = item;
		this.imageRes = imageRes;
		this.textRes = textRes;
		this.text = null;
	}
	
	public SideMenuElement(String textToShow) {
		this.mItem = MenuItem.KidsOther;
		this.imageRes = 0;
		this.textRes = 0;
		this.text = textToShow;
	}
	
}
