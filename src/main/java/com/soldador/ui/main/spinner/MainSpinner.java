/*
 * SleekSpinner drawn with the app's spinner bitmap, loaded through AppResources on construction.
 */
package com.soldador.ui.main.spinner;

import com.soldador.main.R;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.sleekcanvas.base.SleekSpinner;

public class MainSpinner extends SleekSpinner {

	public MainSpinner() {
		super(AppResources.getBitmap(R.drawable.spinner));
	}

}
