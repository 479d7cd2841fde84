/*
 * Shows a clip of a page in a full-screen overlay. The overlay has a dimmed background and a
 * centred wrap that holds an image box and an inputs box, stacked in portrait and side by side in
 * landscape. The clip data either arrives with the constructor or is fetched by id: a cached
 * lookup first, then a remote one, with a spinner until the callback calls setNewClipPojo. loadUI
 * then adds the clip image and switches to a save, share or comment mode, each of which swaps the
 * panel under the inputs box and re-sizes the image. A clip that does not exist yet is created on
 * a background pool and handed back on the UI handler; if it is left unsaved and unshared,
 * checkDeleteClip deletes it. Back presses and outside taps both go through
 * shouldCallSuperBackPressed. The public static sizes are computed once, on the first attach, from
 * the screen size.
 */
package com.soldador.reader.clip.control;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;

import com.soldador.datastore.clips.ClipDataStore;
import com.soldador.datastore.clips.ClipOperationParam;
import com.soldador.datastore.clips.ClipPojo;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.happening.Happening;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.lib.happening.RunObject;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.SleekParent;
import com.soldador.lib.sleek.animation.SAVmassTransXY;
import com.soldador.lib.sleek.base.SleekBase;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.contract.ISleekAnimRun;
import com.soldador.lib.sleek.contract.ISleekResize;
import com.soldador.lib.sleek.layout.Lay;
import com.soldador.lib.sleek.util.UtilSleekLayout;
import com.soldador.main.R;
import com.soldador.reader.canvas.Zcanvas;
import com.soldador.reader.clip.control.menu.ClipControlUImenu;
import com.soldador.reader.clip.control.save.ClipControlUIsave;
import com.soldador.reader.clip.control.share.ClipControlUIshare;
import com.soldador.reader.clip.toast.ClipToast;
import com.soldador.segment.io.StSegment;
import com.soldador.statik.SoldadorBg;
import com.soldador.support.app.AppContext;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppPx;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.compat.CompatScreen;
import com.soldador.support.datastore.DataStoreOperation;
import com.soldador.support.datastore.IDataStoreCallback;
import com.soldador.support.datastore.IDataStoreChangesListener;
import com.soldador.support.datastore.StDataStore;
import com.soldador.support.log.StLog;
import com.soldador.support.pillar.IPillarBackPressed;
import com.soldador.support.pillar.PillarDialog;
import com.soldador.support.pillar.StIPillarBackPressed;
import com.soldador.support.sleekcanvas.base.SleekSpinner;
import com.soldador.support.sleekcanvas.ui.SleekUI;
import com.soldador.ui.main.StMainStyle;

import java.util.ArrayList;

public class ClipControlUI
  extends SleekUI
{
  public static final int COLOR_GRAY_DARK = 0xff999999;
  public static final int COLOR_GRAY_DARKER = 0xff666666;
  public static final int COLOR_GRAY_DARKEST = 0xff333333;
  public static final int COLOR_GRAY_LIGHT = 0xffaaaaaa;
  public static final int COLOR_GRAY_LIGHTER = 0xffcccccc;
  public static final int COLOR_GRAY_LIGHTEST = 0xffeeeeee;
  public static final int COLOR_LIGHT = 0xffffffff;
  public static final int COLOR_LIGHT_ALMOST = 0xfff7f7f7;
  public static final int COLOR_LIGHT_TRANSPARENT = 0xffffffff;
  public static final int MODE_COMMENT = 2;
  public static final int MODE_SAVE = 0;
  public static final int MODE_SHARE = 1;
  public static final int SHOW_ANIM_DURATION = 350;
  public static final int TOUCH_PRIO = 2147473637;
  private static final int ANIM_DURATION_INPUT_MODE = 300;
  /**
   * Evaluated once at class initialisation; it picks both PADDING_BOXES and the set of sizes
   * chosen in initStaticSizesSmallScreen.
   */
  public static final boolean IS_LARGE_SCREEN = CompatScreen.isScreenAtLeastDpWidth400(AppContext.get());
  
  /**
   * All these sizes stay -1 until calcBoxAreaSize runs on the first attach; SIZE_BOX_AREA > -1 is
   * the guard that keeps them from being computed again.
   */
  public static int SIZE_BOX_AREA = -1;
  public static int SIZE_EDITTEXT_HEIGHT = -1;
  public static int SIZE_BOARD_ITEM = -1;
  public static int SIZE_SHARE_EDITTEXT = -1;
  
  public static int PADDING = -1;
  public static int PADDING_SMALL = -1;
  /**
   * Static fields initialise in textual order, so IS_LARGE_SCREEN is already set when
   * calcPaddingBoxes runs; moving this line above it would make it read false.
   */
  public static final int PADDING_BOXES = calcPaddingBoxes();
  public static int SIZE_BUTTON_WIDTH = -1;
  public static int SIZE_BUTTON_HEIGHT = -1;
  public static int SIZE_BUTTON_TEXT = -1;
  public static int SIZE_BUTTON_SMALL_WIDTH = -1;
  public static int SIZE_BUTTON_SMALL_HEIGHT = -1;
  public static int SIZE_EDITTEXT_TEXT = -1;
  public static int SIZE_EDITTEXT_FRAME = -1;
  public static int SIZE_COMMENT_EDITTEXT = -1;
  public static int SIZE_COMMENT_VIEW = -1;
  public static int SIZE_COMMENT_AVATAR = -1;
  public static int SIZE_COMMENT_AVATAR_SMALL = -1;
  public static int SIZE_COMMENT_AVATAR_PADDING = -1;
  public static int SIZE_COMMENT_TIME_LABEL = -1;
  public static int SIZE_COMMENT_MESSAGE_CONSTRAINT = -1;
  public static int SIZE_COMMENT_MESSAGE_CONSTRAINT_SMALL = -1;
  public static int SIZE_LABEL_TEXT = -1;
  public static int SIZE_LABEL_TEXT_MEDIUM = -1;
  public static int SIZE_LABEL_TEXT_SMALL = -1;
  public static int SIZE_MENU = -1;
  public static int SIZE_MENU_BOTTOM = -1;
  
  /**
   * Gap between the image box and the inputs box, also used as the slide target in animateUI and
   * as spacing in calcBoxAreaSize.
   */
  private static int calcPaddingBoxes()
  {
    return IS_LARGE_SCREEN ? StMainStyle.DIP_10 : StMainStyle.DIP_2;
  }
  
  private SleekColorArea bgArea;
  private SleekColorArea boxAreaImage;
  private SleekColorArea boxAreaInputs;
  private SleekColorArea boxAreaWrap;
  private ClipControlImage mClipControlImage;
  private ClipControlUImenu mControlUImenu;
  private ClipControlUIsave mControlUIsave;
  private ClipControlUIshare mControlUIshare;
  private SleekSpinner spinner;
  
  /**
   * Starts at -1 so the first loadMode never matches it, and removeControlUI(-1) hits no case.
   */
  private int mControlMode = -1;
  private boolean clickedSave = false;
  private boolean clickedCancel = false;
  private boolean mayHaveShared = false;
  private boolean uiLoaded = false;
  /**
   * Registered in registerBackListener; the press result is whatever shouldCallSuperBackPressed
   * returns, which is false after it showed the confirm dialog or switched to comment mode.
   */
  private IPillarBackPressed mOnBackPressed = new IPillarBackPressed()
  {
    public int backPriority()
    {
      return StIPillarBackPressed.getNextBackPriority();
    }
    
    public boolean onBackPressed()
    {
      return ClipControlUI.this.shouldCallSuperBackPressed();
    }
  };
  
  private boolean hasRefreshedClipPojo = false;
  /**
   * Serves both the cached lookup (operation 1) and the remote fetch (operation 6); only the first
   * item of a valid result is used.
   */
  private IDataStoreCallback<ClipOperationParam, ClipPojo> mClipDataStoreCallback = result -> {
    if (result.isValidDataWithResults())
    {
      // A clip that came from operation 6 is already fresh, so loadUI skips its own
      // refreshRemoteClip.
      if (result.isMode(6))
        hasRefreshedClipPojo = true;
      
      setNewClipPojo(result.data.get(0));
    }
    else
    {
      // A failed cached lookup falls back to a remote fetch when online; a failed remote fetch, or
      // being offline, ends with a toast and the spinner is left in place.
      if (result.isMode(1) && Ton.get().isOnline())
        fetchRemoteClipFromId();
      else
        Ton.get().showFailedApiCallToast();
    }
  };
  
  private ClipPojo mClipPojo;
  private Zcanvas parentZcanvas;
  private String mFallbackImgUrl;
  private int mIssueId;
  private int mClipStartPage;
  /**
   * Holds left/top as the start fraction and right/bottom as width/height, not as end coordinates
   * (see setNewClipPojo and isTwoPageClip).
   */
  private RectF mClipPercentRect;
  private Bitmap mFallbackBitmap;
  private String mClipDescription;
  
  /**
   * Mode applied by loadUI once data is ready; until then mControlMode stays -1.
   */
  private int loadControlMode;
  private boolean shouldShowClipToast;
  private boolean shouldFetchClip;
  private int mFetchClipId;
  
  private ClipControlDialog mClipControlDialog;
  
  public ClipControlUI(ClipControlDialog clipControlDialog, int fetchClipId, int controlMode, Zcanvas parentZcanvas, int issueId, ClipPojo clipPojo, Bitmap fallbackBitmap,
      String fallbackImgUrl, int clipStartPage, RectF clipPercentRect, String clipDescription)
  {
    super(true, TOUCH_PRIO);
    
    mClipControlDialog = clipControlDialog;
    mFetchClipId = fetchClipId;
    // An id of -1 or less means the constructor arguments are used directly and nothing is
    // fetched.
    shouldFetchClip = mFetchClipId > -1;
    loadControlMode = controlMode;
    this.parentZcanvas = parentZcanvas;
    mClipPojo = clipPojo;
    // Works out to: not fetching, no clip passed in, and a parent canvas present, so it is true
    // only when this overlay creates the clip itself. It gates the clip toast, the unsaved prompt
    // and the deletion of an unsaved clip.
    shouldShowClipToast = !shouldFetchClip && (mClipPojo != null || parentZcanvas == null) == false;
    mIssueId = issueId;
    mClipStartPage = clipStartPage;
    mClipPercentRect = clipPercentRect;
    mFallbackBitmap = fallbackBitmap;
    mFallbackImgUrl = fallbackImgUrl;
    mClipDescription = clipDescription;
    
    // size calc
    setResizeListener(new ISleekResize()
    {
      private int lastWidth;
      
      private int lastHeight;
      
      @Override
      public void onResize(Sleek view, SleekCanvasInfo info)
      {
        // Any real size change cancels a running slide animation; lastWidth/lastHeight start at 0,
        // so the first non-zero size also clears it.
        if (lastWidth == info.width && lastHeight == info.height)
        {
          return;
        }
        else
        {
          setSleekAnimView(null);
        }
        
        lastWidth = info.width;
        lastHeight = info.height;
      }
    });
  }
  
  /**
   * Post-apply run of boxAreaWrap's layout, so the box bounds are recomputed on every layout pass,
   * such as after a rotation.
   */
  private ISleekAnimRun mCalcBoxAreaWrap = info -> initBoxAreaBounds(info);
  
  /**
   * Moves the top and bottom box views together by one vertical delta; it does nothing before
   * attachment or when the delta is 0.
   */
  public void animateUI(boolean show, SleekBase moveTillView)
  {
    if (!addedToParent)
      return;
    
    float transTargetY;
    float transCurrentY;
    
    if (show)
    {
      // Landscape moves until moveTillView reaches the top padding; portrait moves the inputs box
      // itself there, pushing the image box above the screen. Example: inputs box at y 500 with
      // PADDING_BOXES 20 gives transY -480.
      if (mSlkCanvas.getWidth() > mSlkCanvas.getHeight())
      {
        // landscape
        transTargetY = PADDING_BOXES;
        transCurrentY = moveTillView.getSleekY();
      }
      else
      {
        // portrait
        transTargetY = PADDING_BOXES;
        transCurrentY = getBoxAreaInputs().getSleekY();
      }
    }
    else
    {
      // Hiding returns the image box to the y its layout would compute, which undoes the earlier
      // shift.
      transTargetY = getBoxAreaImage().getLayout().computePosY(getBoxAreaImage(), null);
      transCurrentY = getBoxAreaImage().getSleekY();
    }
    
    // Every listed view shares this one delta, so the boxes keep their spacing while they slide.
    float transY = transTargetY - transCurrentY;
    if (transY == 0)
      return;
    
    setSleekAnimView(
        new SAVmassTransXY(0f, transY, ANIM_DURATION_INPUT_MODE, null, null)
            .addViews(getTopBoxViews())
            .addViews(getBottomBoxViews()));
  }
  
  /**
   * The menu views are included only once the menu has been created, that is after comment mode
   * has been entered at least once.
   */
  public ArrayList<SleekBase> getTopBoxViews()
  {
    ArrayList<SleekBase> list = new ArrayList<>(20);
    list.add(mClipControlImage);
    list.add(boxAreaImage);
    
    if (mControlUImenu != null)
    {
      list.addAll(mControlUImenu.getUiList());
    }
    
    return list;
  }
  
  /**
   * Save and share panels are included once created, even if they are currently removed from the
   * view.
   */
  public ArrayList<SleekBase> getBottomBoxViews()
  {
    ArrayList<SleekBase> list = new ArrayList<>(20);
    list.add(boxAreaInputs);
    
    if (mControlUIsave != null)
    {
      list.addAll(mControlUIsave.getUiList());
    }
    
    if (mControlUIshare != null)
    {
      list.addAll(mControlUIshare.getUiList());
    }
    
    return list;
  }
  
  /**
   * Static sizes must exist before the boxes are laid out (initBoxAreaBounds reads SIZE_BOX_AREA)
   * and before any mode panel is built.
   */
  @Override
  public void onSleekParentAdd(SleekCanvas sleekParentCanvas, SleekParent sleekParent)
  {
    super.onSleekParentAdd(sleekParentCanvas, sleekParent);
    
    calcBoxAreaSize();
    prepareLoadUI();
    
    registerBackListener();
  }
  
  /**
   * Listens for ON_BACK_PRESSED under this canvas's UI parent id, scoped to both the parent id and
   * the activity id, and answers with mOnBackPressed.
   */
  private void registerBackListener()
  {
    new HappeningListener(o -> mOnBackPressed, IPillarBackPressed.ON_BACK_PRESSED, mSlkCanvas.getUiParentId(), new int[]{mSlkCanvas.getUiParentId(), mSlkCanvas.getActivityId()})
        .startListening();
  }
  
  /**
   * checkDeleteClip acts only once addedToParent is false, so it runs after super's removal.
   */
  @Override
  public void onSleekParentRemove(SleekCanvas sleekParentCanvas, SleekParent sleekParent)
  {
    super.onSleekParentRemove(sleekParentCanvas, sleekParent);
    
    checkDeleteClip();
    
    // Leaving share mode without saving is tracked as an exit.
    if (!clickedSave && mControlMode == MODE_SHARE)
      StSegment.track("Exited Share Clip");
  }
  
  /**
   * Both box areas exist before loadUI, because the spinner and the clip image attach to
   * boxAreaImage.
   */
  private void prepareLoadUI()
  {
    addBgArea();
    addBoxAreas();
    
    // On the fetch path, loadUI runs later from mClipDataStoreCallback through setNewClipPojo.
    if (shouldFetchClip)
    {
      addSpinner();
      fetchCachedClipFromId();
    }
    else
    {
      loadUI();
    }
  }
  
  public int getControlMode()
  {
    return mControlMode;
  }
  
  /**
   * Results that arrive after the overlay was removed are dropped.
   */
  private void setNewClipPojo(ClipPojo clipPojo)
  {
    if (!addedToParent)
      return;
    
    mClipPojo = clipPojo;
    
    mIssueId = mClipPojo.valIssueId();
    mFallbackImgUrl = mClipPojo.valHqImage();
    mClipStartPage = mClipPojo.valPage();
    // right/bottom receive width and height: startX 0.1 and endX 0.6 give left 0.1 and right 0.5.
    mClipPercentRect = new RectF((float) mClipPojo.valStartX(), (float) mClipPojo.valStartY(), (float) mClipPojo.valEndX() - (float) mClipPojo.valStartX(), (float) mClipPojo.valEndY() - (float) mClipPojo.valStartY());
    
    if (mControlUImenu != null)
      mControlUImenu.loadMagDetails();
    
    loadUI();
  }
  
  /**
   * Listener is scoped to the same two ids as the back listener.
   */
  public void registerClipDataChange(IDataStoreChangesListener<ClipPojo> listener)
  {
    StDataStore.eventRegisterDataChange(ClipDataStore.class, new int[]{mSlkCanvas.getUiParentId(), mSlkCanvas.getActivityId()}, listener);
  }
  
  /**
   * Sent without a callback, so its result does not reach mClipDataStoreCallback; it needs
   * mClipPojo to be non-null.
   */
  private void refreshRemoteClip()
  {
    StDataStore.eventSend(ClipDataStore.class,
        new DataStoreOperation(
            true, 6, new ClipOperationParam()
            .setClipId(mClipPojo.valId()))
    );
  }
  
  /**
   * Reached only from the callback after the cached lookup failed while online.
   */
  private void fetchRemoteClipFromId()
  {
    StDataStore.eventSend(ClipDataStore.class,
        new DataStoreOperation(
            true, 6, new ClipOperationParam()
            .setClipId(mFetchClipId)
        ),
        mClipDataStoreCallback);
  }
  
  private void fetchCachedClipFromId()
  {
    StDataStore.eventSend(ClipDataStore.class,
        new DataStoreOperation(
            true, 1, new ClipOperationParam()
            .setClipId(mFetchClipId)
        ),
        mClipDataStoreCallback);
  }
  
  /**
   * The spinner is only present on the fetch path; it is removed before the image takes its place.
   */
  private void loadUI()
  {
    if (spinner != null)
      removeView(spinner);
    
    addClipControlImage(parentZcanvas, mFallbackBitmap, mFallbackImgUrl, mClipStartPage);
    loadMode(loadControlMode);
    
    // When no clip exists one is created instead; an existing clip is refreshed remotely unless it
    // just came from operation 6.
    if (!createClipIfNeeded())
    {
      if (!hasRefreshedClipPojo)
        refreshRemoteClip();
    }
    
    uiLoaded = true;
  }
  
  /**
   * The menu exists only for comment mode; the instance is kept after removal and added again
   * later.
   */
  private void toggleMenu()
  {
    if (mControlMode != MODE_COMMENT)
    {
      if (mControlUImenu != null)
        removeView(mControlUImenu);
    }
    else
    {
      if (mControlUImenu == null)
      {
        mControlUImenu = new ClipControlUImenu(this);
      }
      
      addView(mControlUImenu);
    }
  }
  
  /**
   * The spinner is centred on boxAreaImage and gets a touch priority above the base views.
   */
  private void addSpinner()
  {
    spinner = new SleekSpinner(AppResources.getBitmap(R.drawable.spinner), true, 10000 + getNextTouchPrio());
    spinner.setSpinnerParentView(boxAreaImage, true);
    addView(spinner);
  }
  
  public SleekColorArea getBoxAreaInputs()
  {
    return boxAreaInputs;
  }
  
  public SleekColorArea getBoxAreaImage()
  {
    return boxAreaImage;
  }
  
  /**
   * Calling it with the current mode does nothing. The old panel is removed before mControlMode
   * changes, because removeControlUI switches on the old value.
   */
  public void loadMode(int mode)
  {
    if (mode == mControlMode)
      return;
    
    removeControlUI(mControlMode);
    
    mControlMode = mode;
    
    // Comment mode pans the window for the keyboard; the other modes leave the soft input alone.
    if (mControlMode == MODE_COMMENT)
    {
      mClipControlDialog.setSoftInputModePan();
    }
    else
    {
      mClipControlDialog.setSoftInputModeNothing();
    }
    
    addControlUI(mControlMode);
    // toggleMenu creates the menu in comment mode, so it must run before mControlUImenu.loadMode
    // below.
    toggleMenu();
    
    if (mControlMode == MODE_COMMENT)
      mControlUImenu.loadMode(mControlMode);
    
    // Requires mClipControlImage, so loadMode only works after loadUI has run addClipControlImage.
    mClipControlImage.checkImageSizes(mControlMode);
    trackMode();
  }
  
  /**
   * Tracks only when opened without a parent canvas; comment mode is never tracked.
   */
  private void trackMode()
  {
    if (parentZcanvas != null)
      return;
    
    if (mControlMode == MODE_SAVE)
    {
      StSegment.track("Edit Clip (viewing Clip)");
    }
    else if (mControlMode == MODE_SHARE)
    {
      StSegment.track("Share Clip (viewing Clip)");
    }
  }
  
  /**
   * Start plus width past 1 means the clip crosses onto the next page: left 0.8 with width 0.4
   * gives 1.2, so it spans two pages.
   */
  private boolean isTwoPageClip()
  {
    return mClipPercentRect.left + mClipPercentRect.right > 1f;
  }
  
  /**
   * A new image view is built on each call and placed inside boxAreaImage with a raised touch
   * priority.
   */
  private void addClipControlImage(Zcanvas parentZcanvas, Bitmap fallbackBitmap, String fallbackImgUrl, int startPage)
  {
    mClipControlImage = new ClipControlImage(
        this, true, 10000 + getNextTouchPrio(),
        parentZcanvas, isTwoPageClip(), boxAreaImage,
        mClipPercentRect, startPage,
        fallbackBitmap, fallbackImgUrl
    );
    
    // position image later
    mClipControlImage.getLayout()
        .setPreApplyRun(info -> {
          // Each layout pass resets the image to the origin at its current size before the async
          // page images are positioned.
          mClipControlImage.setSleekBounds(0, 0, mClipControlImage.getSleekW(), mClipControlImage.getSleekH());
          
          mClipControlImage.positionClipAsyncImages();
        });
    
    addView(mClipControlImage);
    
    // When already attached, onSleekLoad is deferred to the next pre-draw so that layout has run.
    if (addedToParent)
      mSlkCanvas.addPreDrawRun(info -> mClipControlImage.onSleekLoad(info));
  }
  
  /**
   * A translucent black area sized to the full parent that doubles as the outside-tap target.
   */
  private void addBgArea()
  {
    bgArea = new SleekColorArea(0x99000000, false, true, true, false, getNextTouchPrio());
    
    ((SleekColorArea) bgArea).getTouchHandler().setClickAction(null, null, () -> {
      // Taps are ignored while animateUI has slid the image box above the top edge.
      if (boxAreaImage.getSleekY() >= 0)
        dismissDialog();
    });
    
    bgArea.getLayout()
        .w(Lay.w(11, 0, null, 1f))
        .h(Lay.h(11, 0, null, 1f));
    
    addView(bgArea);
  }
  
  /**
   * shouldCallSuperBackPressed is evaluated first and may show the confirm dialog or switch mode;
   * DISMISS is sent only when it returns true.
   */
  public void dismissDialog()
  {
    if (shouldCallSuperBackPressed() && mSlkCanvas != null)
      Happening.sendEvent(mSlkCanvas.getUiParentId(), PillarDialog.DISMISS);
  }
  
  /**
   * Checks run in order: a new, unsaved clip in save mode prompts; otherwise an existing clip
   * opened without a parent canvas goes back to comment mode instead of closing; everything else
   * may close.
   */
  private boolean shouldCallSuperBackPressed()
  {
    if (mControlMode == MODE_SAVE && isPendingClipSave())
    {
      showConfirmExitWithoutSavingDialog();
      
      return false;
    }
    else if (mClipPojo != null && mControlMode != MODE_COMMENT && parentZcanvas == null)
    {
      loadMode(MODE_COMMENT);
      
      return false;
    }
    else
    {
      return true;
    }
  }
  
  /**
   * Save runs the save panel's action, which exists because this path requires save mode.
   */
  private void showConfirmExitWithoutSavingDialog()
  {
    Runnable ok = () -> {
      mControlUIsave.buttonActionSave();
    };
    
    // Marking cancel makes isPendingClipSave false, so the second dismissDialog passes straight
    // through to DISMISS.
    Runnable cancel = () -> {
      setClickedCancel(true);
      dismissDialog();
    };
    
    Ton.get().showConfirmDialog(R.style.Soldador_Dialog_Light, AppResources.getString(R.string.clip_save_dismiss_title),
        AppResources.getString(R.string.clip_save_dismiss_message),
        AppResources.getString(R.string.general_save),
        AppResources.getString(R.string.general_close),
        ok,
        cancel);
  }
  
  /**
   * boxAreaWrap is transparent and only positions the two boxes; boxAreaImage is drawn dark, and
   * boxAreaInputs stays transparent until execShowAnim colours it.
   */
  private void addBoxAreas()
  {
    boxAreaWrap = new SleekColorArea(0x00000000, false, true, true, false, getNextTouchPrio());
    // On every layout pass while attached, the keyboard is hidden and the canvas takes focus
    // before the bounds are recomputed.
    boxAreaWrap.getLayout()
        .setPreApplyRun((info) -> {
          if (addedToParent)
          {
            mSlkCanvas.hideKeyboard();
            mSlkCanvas.requestFocus();
          }
        })
        .setPostApplyRun(mCalcBoxAreaWrap);
    
    // The wrap gets a click action of none, so taps on it are not handled by the background's
    // dismiss action.
    boxAreaWrap.getTouchHandler().setClickActionNone();
    boxAreaImage = new SleekColorArea(0xff1c2737, true, true, false, false, 10000 + getNextTouchPrio());
    boxAreaImage.setRounded(true, StMainStyle.DIP_2);
    boxAreaImage.getLayout()
        .x(Lay.x(13, 0, boxAreaWrap))
        .y(Lay.y(15, 0, boxAreaWrap));
    
    boxAreaInputs = new SleekColorArea(0x00000000, true, true, false, false, getNextTouchPrio());
    boxAreaInputs.setRounded(true, StMainStyle.DIP_2);
    boxAreaInputs.getLayout()
        .x(Lay.x(14, 0, boxAreaWrap))
        .y(Lay.y(16, 0, boxAreaWrap));
    
    addView(boxAreaWrap);
    addView(boxAreaImage);
    addView(boxAreaInputs);
  }
  
  /**
   * Portrait stacks the boxes: wrap width S and height 2S+P. Landscape puts them side by side:
   * width 2S+P. Example: S 500 and P 20 in portrait give a 500x1020 wrap, centred.
   */
  private void initBoxAreaBounds(SleekCanvasInfo info)
  {
    int boxAreaWrapW, boxAreaWrapH;
    
    // Width equal to height counts as landscape.
    if (info.width < info.height)
    {
      boxAreaWrapW = SIZE_BOX_AREA;
      
      boxAreaWrapH = (int) (boxAreaWrapW + PADDING_BOXES + SIZE_BOX_AREA);
    }
    else
    {
      boxAreaWrapH = SIZE_BOX_AREA;
      
      boxAreaWrapW = (int) (boxAreaWrapH + PADDING_BOXES + SIZE_BOX_AREA);
    }
    
    boxAreaWrap.setSleekBounds(
        UtilSleekLayout.getAlignCenterHoriz(boxAreaWrapW, 0, info.width),
        UtilSleekLayout.getAlignCenterVert(boxAreaWrapH, 0, info.height),
        boxAreaWrapW, boxAreaWrapH);
    
    boxAreaImage.setSleekBounds(0, 0, SIZE_BOX_AREA, SIZE_BOX_AREA);
    boxAreaInputs.setSleekBounds(0, 0, SIZE_BOX_AREA, SIZE_BOX_AREA);
  }
  
  /**
   * Runs once per process; later attaches return at the guard.
   */
  private static void calcBoxAreaSize()
  {
    if (SIZE_BOX_AREA > -1)
      return;
    
    Point screenSize = CompatScreen.getDeviceRealScreenSize(AppContext.get());
    
    // The longer side is used whatever the orientation, so the sizes stay the same after a
    // rotation.
    int screenWidth = screenSize.x > screenSize.y ? screenSize.x : screenSize.y;
    
    // Half of what remains after the bars and three gaps: a long side of 1920, status bar 72,
    // navigation 144 and padding 20 give 0.5 × 1644 = 822.
    int boxAreaSize = (int) (0.5f * (screenWidth
        - CompatScreen.getStatusBarHeight(AppContext.get())
        - CompatScreen.getNavigationBarMaxSize(AppContext.get())
        - PADDING_BOXES * 3));
    
    initStaticSizes(boxAreaSize);
  }
  
  /**
   * Both branches set the same fields; the IS_LARGE_SCREEN branch uses larger values. Within each
   * branch the derived sizes read PADDING and the other sizes set above them, so the line order
   * matters.
   */
  private static void initStaticSizesSmallScreen()
  {
    if (IS_LARGE_SCREEN)
    {
      PADDING = StMainStyle.DIP_16;
      PADDING_SMALL = StMainStyle.DIP_6;
      SIZE_BUTTON_WIDTH = AppPx.fromDip(110);
      SIZE_BUTTON_HEIGHT = AppPx.fromDip(44);
      SIZE_BUTTON_TEXT = StMainStyle.DIP_18;
      SIZE_BUTTON_SMALL_WIDTH = AppPx.fromDip(100);
      SIZE_BUTTON_SMALL_HEIGHT = StMainStyle.DIP_40;
      SIZE_EDITTEXT_TEXT = StMainStyle.DIP_18;
      SIZE_EDITTEXT_FRAME = StMainStyle.DIP_1;
      SIZE_COMMENT_EDITTEXT = StMainStyle.DIP_50;
      SIZE_COMMENT_AVATAR = StMainStyle.DIP_60;
      SIZE_COMMENT_AVATAR_SMALL = StMainStyle.DIP_50;
      SIZE_COMMENT_AVATAR_PADDING = PADDING;
      SIZE_COMMENT_VIEW = SIZE_COMMENT_AVATAR + (2 * SIZE_COMMENT_AVATAR_PADDING);
      SIZE_COMMENT_TIME_LABEL = StMainStyle.DIP_60;
      SIZE_COMMENT_MESSAGE_CONSTRAINT = SIZE_COMMENT_AVATAR + (3 * SIZE_COMMENT_AVATAR_PADDING);
      SIZE_COMMENT_MESSAGE_CONSTRAINT_SMALL = SIZE_COMMENT_AVATAR_SMALL + (3 * SIZE_COMMENT_AVATAR_PADDING);
      SIZE_LABEL_TEXT = StMainStyle.DIP_16;
      SIZE_LABEL_TEXT_MEDIUM = StMainStyle.DIP_14;
      SIZE_LABEL_TEXT_SMALL = StMainStyle.DIP_12;
      SIZE_MENU = SIZE_BUTTON_HEIGHT + (2 * PADDING_SMALL);
      SIZE_MENU_BOTTOM = StMainStyle.DIP_90;
    }
    else
    {
      PADDING = StMainStyle.DIP_10;
      PADDING_SMALL = StMainStyle.DIP_4;
      SIZE_BUTTON_WIDTH = AppPx.fromDip(100);
      SIZE_BUTTON_HEIGHT = StMainStyle.DIP_38;
      SIZE_BUTTON_TEXT = StMainStyle.DIP_16;
      SIZE_BUTTON_SMALL_WIDTH = AppPx.fromDip(80);
      SIZE_BUTTON_SMALL_HEIGHT = StMainStyle.DIP_30;
      SIZE_EDITTEXT_TEXT = StMainStyle.DIP_16;
      SIZE_EDITTEXT_FRAME = StMainStyle.DIP_1;
      SIZE_COMMENT_EDITTEXT = StMainStyle.DIP_40;
      SIZE_COMMENT_AVATAR = StMainStyle.DIP_40;
      SIZE_COMMENT_AVATAR_SMALL = StMainStyle.DIP_32;
      SIZE_COMMENT_AVATAR_PADDING = PADDING;
      SIZE_COMMENT_VIEW = SIZE_COMMENT_AVATAR + (2 * SIZE_COMMENT_AVATAR_PADDING);
      SIZE_COMMENT_TIME_LABEL = StMainStyle.DIP_40;
      SIZE_COMMENT_MESSAGE_CONSTRAINT = SIZE_COMMENT_AVATAR + (3 * SIZE_COMMENT_AVATAR_PADDING);
      SIZE_COMMENT_MESSAGE_CONSTRAINT_SMALL = SIZE_COMMENT_AVATAR_SMALL + (3 * SIZE_COMMENT_AVATAR_PADDING);
      SIZE_LABEL_TEXT = StMainStyle.DIP_14;
      SIZE_LABEL_TEXT_MEDIUM = StMainStyle.DIP_12;
      SIZE_LABEL_TEXT_SMALL = StMainStyle.DIP_10;
      SIZE_MENU = SIZE_BUTTON_HEIGHT + (2 * PADDING_SMALL);
      SIZE_MENU_BOTTOM = StMainStyle.DIP_60;
    }
  }
  
  /**
   * Must run before the edit text sizes, because they read PADDING, SIZE_LABEL_TEXT and the button
   * heights, which are -1 until initStaticSizesSmallScreen sets them.
   */
  private static void initStaticSizes(int boxAreaSize)
  {
    SIZE_BOX_AREA = boxAreaSize;
    // 22% of the box: 822 gives 180 after truncation.
    SIZE_BOARD_ITEM = (int) (SIZE_BOX_AREA * 0.22f);
    
    initStaticSizesSmallScreen();
    // The box height minus everything stacked around the edit text: seven PADDINGs, two labels,
    // one board item and one button height.
    SIZE_EDITTEXT_HEIGHT = SIZE_BOX_AREA
        - PADDING
        - SIZE_LABEL_TEXT
        - PADDING
        - SIZE_BOARD_ITEM
        - (2 * PADDING)
        - SIZE_LABEL_TEXT
        - PADDING
        - PADDING
        - SIZE_BUTTON_HEIGHT
        - PADDING;
    // First pass: the box minus five PADDINGs, one label, one button height and one dip.
    SIZE_SHARE_EDITTEXT = SIZE_BOX_AREA
        - PADDING
        - SIZE_LABEL_TEXT
        - PADDING
        - PADDING
        - PADDING
        - SIZE_BUTTON_HEIGHT
        - PADDING
        - StMainStyle.DIP_1;
    // Second pass subtracts another label row and a small button row with their paddings, then
    // halves and truncates the remainder.
    SIZE_SHARE_EDITTEXT = (int) ((SIZE_SHARE_EDITTEXT
        - PADDING
        - SIZE_LABEL_TEXT
        - PADDING_SMALL
        - SIZE_BUTTON_SMALL_HEIGHT
        - PADDING) / 2f);
  }
  
  /**
   * Comment mode has no panel of its own here, since its UI is the menu handled by toggleMenu;
   * removed panels are kept for reuse.
   */
  private void removeControlUI(int mode)
  {
    switch (mode)
    {
      case MODE_SAVE:
        
        removeView(mControlUIsave);
        
        break;
      case MODE_SHARE:
        
        removeView(mControlUIshare);
        
        break;
      case MODE_COMMENT:
        break;
    }
  }
  
  /**
   * Panels are created lazily; the slide-in animation runs only for the first panel shown in this
   * overlay.
   */
  private void addControlUI(int mode)
  {
    switch (mode)
    {
      case MODE_SAVE:
        
        initControlUIsave();
        addView(mControlUIsave);
        // delay animateUI because moveTillView UIs have to be
        // positioned first
        execShowAnim(mControlUIsave);
        
        break;
      
      case MODE_SHARE:
        
        initControlUIshare();
        addView(mControlUIshare);
        // delay animateUI because moveTillView UIs have to be
        // positioned first
        execShowAnim(mControlUIshare);
        
        break;
      
      case MODE_COMMENT:
        break;
    }
  }
  
  /**
   * Reuses the instance kept from an earlier switch to save mode.
   */
  private void initControlUIsave()
  {
    if (mControlUIsave != null)
      return;
    
    mControlUIsave = new ClipControlUIsave(this);
  }
  
  private void initControlUIshare()
  {
    if (mControlUIshare != null)
      return;
    
    mControlUIshare = new ClipControlUIshare(this, mClipDescription);
  }
  
  /**
   * Set on the first call and never reset, so later mode switches do not animate again.
   */
  private boolean alreadyExecedShowAnim = false;
  
  /**
   * The slide distance is the inputs box's offset from the image box, read before the next draw
   * once both have been laid out.
   */
  private void execShowAnim(SleekUI ui)
  {
    if (alreadyExecedShowAnim)
      return;
    
    alreadyExecedShowAnim = true;
    
    mSlkCanvas.addPreDrawRun(info -> {
      // add show anim
      boxAreaInputs.setSleekAnimView(
          new SAVmassTransXY(0, boxAreaInputs.getSleekY() - boxAreaImage.getSleekY(), SHOW_ANIM_DURATION, null, null)
              .addView(boxAreaInputs)
              .addViews(ui.getUiList())
              .applyPosNegativeTrans()
          );
      
      // The inputs box takes the same dark colour as boxAreaImage only when the animation starts.
      boxAreaInputs.getPaint().setColor(0xff1c2737);
    });
  }
  
  /**
   * Returns true when a creation task was queued and false when a clip already exists.
   */
  private boolean createClipIfNeeded()
  {
    if (mClipPojo != null)
    {
      return false;
    }
    else
    {
      final Handler uiHandler = AppActivity.getUiHandler();
      // Runs on the thumb-image pool; on a null result it shows the failure toast and leaves
      // mClipPojo null.
      RunObject run = startTag -> {
        ClipPojo clip = StClipControl.createClipAsyncFalse(
            mIssueId, mClipStartPage, mClipPercentRect);
        
        if (clip == null)
        {
          Ton.get().showFailedApiCallToast();
          return null;
        }
        
        // The new clip is assigned on the UI thread. checkDeleteClip then deletes it at once if
        // the overlay was already removed while the clip was being created.
        uiHandler.post(() -> {
          mClipPojo = clip;
          checkDeleteClip();
          
          StLog.log(ClipControlUI.class, "mClipPojo.valThumbImage()", mClipPojo.valThumbImage(), "valId()", mClipPojo.valId(), "valHqImage()", mClipPojo.valHqImage());
        });
        
        return null;
      };
      
      SoldadorBg.get().poolThumbImage().execTask(run);
      
      return true;
    }
  }
  
  /**
   * Called both on removal and when creation finishes, so an unsaved clip is deleted whichever
   * comes last; clips reached by id are never deleted.
   */
  private void checkDeleteClip()
  {
    if (shouldFetchClip)
      return;
    
    if (
        !addedToParent
            && !clickedSave
            && !mayHaveShared
            && shouldShowClipToast
            && mClipPojo != null)
    {
      StDataStore.eventSend(ClipDataStore.class,
          new DataStoreOperation(
              true, 5, new ClipOperationParam()
              .setClipId(mClipPojo.valId()))
      );
    }
  }
  
  /**
   * True only for a clip created by this overlay that exists and has been neither saved nor
   * cancelled.
   */
  private boolean isPendingClipSave()
  {
    if (shouldFetchClip
        || clickedSave
        || clickedCancel
        || !shouldShowClipToast
        || mClipPojo == null)
    {
      return false;
    }
    
    return true;
  }
  
  public ClipPojo getClipPojo()
  {
    return mClipPojo;
  }
  
  public int getIssueId()
  {
    return mIssueId;
  }
  
  public int getClipStartPage()
  {
    return mClipStartPage;
  }
  
  public RectF getClipPercentRect()
  {
    return mClipPercentRect;
  }
  
  public ClipControlImage getClipControlImage()
  {
    return mClipControlImage;
  }
  
  /**
   * clickedSave suppresses the deletion in checkDeleteClip, the unsaved prompt and the exit-share
   * tracking.
   */
  public void setClickedSave(boolean clickedSave)
  {
    this.clickedSave = clickedSave;
  }
  
  public void setClickedCancel(boolean clickedCancel)
  {
    this.clickedCancel = clickedCancel;
  }
  
  public void setMayHaveShared(boolean mayHaveShared)
  {
    this.mayHaveShared = mayHaveShared;
  }
  
  /**
   * Shows nothing without a clip or a parent canvas.
   */
  public void showClipToast()
  {
    if (mClipPojo == null)
      return;
    
    if (parentZcanvas == null)
      return;
    
    // When offline, or for a clip this overlay did not create, a plain text toast is shown in save
    // or share mode and nothing in comment mode.
    if (!shouldShowClipToast || !Ton.get().isOnline())
    {
      if (mControlMode == MODE_SAVE)
        Ton.get().showToast(AppResources.getString(R.string.clips_save_success), false);
      else if (mControlMode == MODE_SHARE)
        Ton.get().showToast(AppResources.getString(R.string.clips_share_sucess), false);
      
      return;
    }
    
    // Type 1 is used for save mode; share and comment modes both fall to type 0, and both use the
    // image's cached bitmap.
    if (mControlMode == MODE_SAVE)
    {
      new ClipToast(parentZcanvas, 1, mClipPojo, mClipControlImage.getCacheDrawBitmap());
    }
    else
    {
      new ClipToast(parentZcanvas, 0, mClipPojo, mClipControlImage.getCacheDrawBitmap());
    }
  }
}
