package com.soldador.support.sleekcanvas.ui;

import com.soldador.lib.happening.Happening;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.SleekParent;
import com.soldador.lib.sleek.base.SleekBase;
import com.soldador.lib.sleek.contract.ISleekAnimRun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SleekUI is a Sleek which holds and focuses on managing multiple Sleek instances.
 * Such an instance could be created with the intent to easier control those specific Sleeks by placing them within a SleekUI.
 * 
 * NOTE: SleekUI does not draw anything, isSleekReadyToDraw() will, for this reason, always return true.
 * 
 *
 */
public class SleekUI extends SleekBase {
  private final static String EVENT_NAME_SUFFIX_DEFAULT = "SleekUI.DEFAULT";

  private int id;
  private String eventName;
  /**
   * Created lazily on the first getNextTouchPrio call, so only that call's startPrio counts.
   */
  private AtomicInteger mTouchPrioAtomInt;
  private boolean mHasTouchPrioAtomInt = false;
  
  protected ArrayList<SleekBase> uiList;
  protected Comparator<SleekBase> sortComparator;
	protected ISleekAnimRun layoutRun;
	
	@SuppressWarnings("WeakerAccess")
	public ArrayList<SleekBase> getUiList() {
		return uiList;
	}

  /**
   * Requests a layout for all child Sleeks.
   * @param includeThis If true this also sets the boolean requestLayout to true.
   */
  public void requestLayoutAllChildren(boolean includeThis) {
    if(includeThis){
      requestLayout();
    }

    if(uiList != null) {
      for (SleekBase sleek : uiList) {
        sleek.requestLayout();
      }
    }
  }

  /**
   * Returns the next touch prio integer, same as getNextTouchPrio(0).
   * @return the suggested touch prio for any sleek that needs these features
	 */
  public int getNextTouchPrio(){
    return getNextTouchPrio(0);
  }
  /**
   * Returns the next touch prio integer.
   * @param startPrio start value, only used on the first call, negative values count as 0
   * @return the suggested touch prio for any sleek that needs these features
   */
  public int getNextTouchPrio(int startPrio) {
    if(!mHasTouchPrioAtomInt) {
      if (startPrio < 0)
        startPrio = 0;
      mTouchPrioAtomInt = new AtomicInteger(startPrio);
      mHasTouchPrioAtomInt = true;
    }

    // The first value returned is startPrio + 1.
    return mTouchPrioAtomInt.incrementAndGet();
  }

	public String getEventName() {
		return eventName;
	}
  public int getId() {
    return id;
  }
  
  public SleekUI(boolean enabled, int touchPrio) {
    this(0, EVENT_NAME_SUFFIX_DEFAULT, 10, enabled, touchPrio);
  }
  public SleekUI(int id, String eventNameSuffix, int preSize, boolean enabled, int touchPrio) {
    super(enabled, false, false, touchPrio);
    this.id = id;
	  this.eventName = Happening.getEventName(this.getClass(), eventNameSuffix + "_id:" + this.id);
    uiList = new ArrayList<>(preSize);
  }
	
	@Override
	public void onSleekCanvasResize(SleekCanvasInfo info) {
		// Sorting comes before the superclass resize and the layout run so both see the ordered
		// list.
		sort();
		super.onSleekCanvasResize(info);
		if(layoutRun != null){
			layoutRun.run(info);
		}
	}
	
	public void setLayoutRun(ISleekAnimRun layoutRun) {
		this.layoutRun = layoutRun;
	}
	
	public void setSortComparator(Comparator<SleekBase> comparator) {
    sortComparator = comparator;
  }
	
	protected void sort(){
    if(sortComparator != null && uiList.size() != 0) {
      Collections.sort(uiList, sortComparator);
    }
  }
	
	public void addView(SleekBase sleek) {
    addView(-1, sleek);
  }
  
  public void addView(int zPosition, SleekBase sleek) {
    if(sleek == null) {
      return;
    }
    // An out-of-range or negative zPosition appends to the end.
    if(zPosition >= 0 && zPosition <= uiList.size()) {
      uiList.add(zPosition, sleek);
    } else {
      uiList.add(sleek);
    }
    // The child only reaches the canvas or parent when this SleekUI is already added; otherwise
    // addToParent adds it later.
    addViewToParent(sleek);
    requestLayout();
  }
  
  public void removeView(int index) {
    if(index >= 0 && index < uiList.size()) {
      removeView(uiList.get(index));
    }
  }
  
  public void removeView(SleekBase sleek) {
    removeView(sleek, true);
  }
  
  public void removeView(SleekBase sleek, boolean removeFromRenderList) {
    if(sleek == null || uiList.size() == 0) {
      return;
    }
    uiList.remove(sleek);
    if(removeFromRenderList) {
      removeViewFromParent(sleek);
    }
    requestLayout();
  }
  
  /**
   * Children go to the same container this SleekUI sits in: the parent if there is one, else the
   * canvas.
   */
  private void addViewToParent(SleekBase sleek) {
    if(!addedToParent || sleek == null) {
      return;
    }
    
    if(mSlkParent == null) {
      mSlkCanvas.addSleek(sleek);
    } else {
      mSlkParent.addSleek(sleek);
    }
  }
  
  private void removeViewFromParent(SleekBase sleek) {
    if(!addedToParent || sleek == null) {
      return;
    }
    
    if(mSlkParent == null) {
      mSlkCanvas.removeSleek(sleek);
    } else {
      mSlkParent.removeSleek(sleek);
    }
  }
  
  private void addToParent() {
    if(!addedToParent) {
      return;
    }

    for (SleekBase ui : uiList) {
      addViewToParent(ui);
    }
  }
  
  private void removeFromParent() {
    if(!addedToParent) {
      return;
    }
    // Removes in reverse order; an index error for one child is printed and the loop goes on.
    for (int i = uiList.size() -1; i >= 0; i--) {
	    try {
		    removeViewFromParent(uiList.get(i));
	    } catch (IndexOutOfBoundsException e) {
		    e.printStackTrace();
	    }
    }
  }
  
  @Override
  public void onSleekParentAdd(SleekCanvas canvas, SleekParent parent) {
    super.onSleekParentAdd(canvas, parent);
  
    addToParent();
  }
  
  @Override
  public void onSleekParentRemove(SleekCanvas canvas, SleekParent parent) {
    // Children are removed before the superclass detaches this SleekUI.
    removeFromParent();
    
    super.onSleekParentRemove(canvas, parent);
  }
  
  /**
   * Sets an array of views to replace uiList.
   * This will remove all views previously added, even if the views in the new list is the same.
   */
  public void setSleekViewArray(SleekBase... sleeks) {
    // Every existing child is removed from the list and the render list before the new array is
    // taken.
    for(int i = uiList.size() -1; i >= 0; i--) {
      removeView(i);
    }
    
    if(sleeks == null || sleeks.length == 0) {
      return;
    }
    
    // A null or empty array leaves uiList empty but keeps the old list instance.
    uiList = new ArrayList<>(sleeks.length);
    uiList.addAll(Arrays.asList(sleeks));
    
    addToParent();
    requestLayout();
  }
  
  public void setSleekViewArray(ArrayList<SleekBase> sleekList) {
    for(int i = uiList.size() -1; i >= 0; i--) {
      removeView(i);
    }
    
    if(sleekList == null || sleekList.size() == 0) {
      return;
    }
    
    // The given list itself becomes uiList, so later changes to it by the caller change this
    // SleekUI's children.
    uiList = sleekList;
    
    addToParent();
    requestLayout();
  }
  
  @Override
  public boolean isSleekReadyToDraw() {
    return true;
  }
}
