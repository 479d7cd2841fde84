package com.soldador.ui.main.canvaschild;

import com.soldador.ui.main.MainCanvas;

/**
 * A canvas child goes through load start, background load, adding views, and later unload start
 * and view removal.
 */
public interface IMainCanvasChild {
		
	public void canvasLoadStart(MainCanvas canvas);
	
	public void canvasUnloadStart();
	
	/**
	 * Loads the data for the canvas.
	 * 
	 * @return Returns the loaded layout data.
	 * 		Can be null.
	 */
	public CanvasLayoutData canvasBgLoad(MainCanvas canvas);
	
	/**
	 * Adds the views of this child to the canvas.
	 * 
	 * @return True if the views were added, False if adding was interrupted
	 */
	public boolean canvasAddViews(MainCanvas canvas, CanvasLayoutData layoutData);
	
	/**
	 * Removes the views of this child from the canvas.
	 */
	public void canvasRemoveViews(MainCanvas canvas);
	
	/**
	 * @return True if the MainCanvas should show the main spinner.
	 */
	public boolean shouldShowMainSpinner();
	
	/**
	 * Called when the sleek canvas changes size so the child can lay its views out again.
	 */
	public void onSleekCanvasSizeChanged(MainCanvas canvas);
	
}
