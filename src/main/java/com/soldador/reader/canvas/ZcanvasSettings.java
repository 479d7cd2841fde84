/*
 * Holds the reader canvas display flags. Landscape state lives only in memory. Spread mode and
 * spread-slider visibility are read from persisted files when the object is built, and each setter
 * writes its value back. Spread layout applies only when spread mode and landscape are both on.
 */
package com.soldador.reader.canvas;

import com.soldador.statik.PersistObject;
import com.soldador.support.app.AppContext;
import com.soldador.support.compat.CompatScreen;
import com.soldador.support.sdcard.StInternalStorage;

public class ZcanvasSettings {

	/**
	 * Persisted spread mode, enabled by default.
	 */
	private PersistObject savedSpreadModePO =
			new PersistObject("true",
					StInternalStorage.getInternalFile(AppContext.get(),
							"login_dir", "zcanvassettings_saved_spread_mode"));

	/**
	 * The default is visible only when the screen is at least 400dp wide, stored as that boolean's
	 * text.
	 */
	private PersistObject spreadSliderVisiblePO =
			new PersistObject(CompatScreen.isScreenAtLeastDpWidth400(AppContext.get()) + "",
					StInternalStorage.getInternalFile(AppContext.get(),
							"login_dir", "zcanvassettings_spread_slider_visible"));

	private boolean screenLandscape = false;

	/**
	 * Field initialisers run in declaration order, so both persisted objects exist before these
	 * reads.
	 */
	private boolean spreadMode = savedSpreadModePO.getDataBoolean();

	private boolean spreadSliderVisible = spreadSliderVisiblePO.getDataBoolean();

	public boolean isScreenLandscapeAndSpreadMode() {
		return spreadMode && screenLandscape;
	}

	public boolean isScreenLandscape() {
		return screenLandscape;
	}

	public void setScreenLandscape(boolean screenLandscape) {
		this.screenLandscape = screenLandscape;
	}

	public boolean isSpreadMode() {
		return spreadMode;
	}

	public void setSpreadMode(boolean spreadMode) {
		this.spreadMode = spreadMode;
		// The value is saved as "true" or "false" text, the same form as the default.
		this.savedSpreadModePO.setData("" + this.spreadMode);
	}

	public boolean isSpreadSliderVisible() {
		return spreadSliderVisible;
	}

	public void setSpreadSliderVisible(boolean spreadSliderVisible) {
		this.spreadSliderVisible = spreadSliderVisible;
		this.spreadSliderVisiblePO.setData("" + this.spreadSliderVisible);
	}
}
