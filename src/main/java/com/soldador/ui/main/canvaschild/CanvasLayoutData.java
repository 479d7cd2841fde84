/*
 * Carries the result of a background canvas load: the Sleek views to show, an offline flag, and
 * error and empty-result messages. The error getter falls back to the generic failed-call message.
 */
package com.soldador.ui.main.canvaschild;

import com.soldador.global.stpo.Ton;
import com.soldador.lib.sleek.Sleek;

import java.util.ArrayList;

public class CanvasLayoutData {
	
	// Views
	
	public ArrayList<Sleek> sleekViews = new ArrayList<Sleek>();
	
	/** If we are in offline mode. */
	public boolean offline = false;
	
	// Gets / Sets
	
	private String errorMessage = null;
	
	private String emptyMessage = null;
	
	public String getErrorMessage() {
		if (errorMessage != null && errorMessage.length() > 0) {
			return errorMessage;
		}else{
			return Ton.get().failedApiCallGenericMsg();
		}
	}
	
	public boolean hasEmptyResults() {
		return isCorrect() && emptyMessage != null;
	}
	
	public String getEmptyMessage() {
		return emptyMessage;
	}

    public int getEmptyIconRes() {
        return 0;
    }

    /**
     * Returns false in this class, so hasEmptyResults is false here whatever emptyMessage holds.
     */
    public boolean isCorrect() {
		return false;
	}
	
}
