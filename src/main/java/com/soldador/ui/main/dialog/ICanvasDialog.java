package com.soldador.ui.main.dialog;

import com.soldador.lib.sleek.Sleek;

/** Interface for dialogs that should be able to be dismissed if needed. */
public interface ICanvasDialog {
	
	/**
	 * Dismisses the dialog with an animation.
	 */
	public void animateDismiss();
	
	/**
	 * The Sleek view that shows this dialog.
	 */
	public Sleek getISleekView();
	
}
