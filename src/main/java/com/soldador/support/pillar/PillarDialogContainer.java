package com.soldador.support.pillar;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soldador.lib.happening.HappeningListener;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.support.app.activity.AppActivity;

/**
 * Full screen PillarDialog. NOTE: This is an abstract class. You will have to implement your own extended
 * PillarDialogContainer class and show it using show() method.
 * <p/>
 * Call setShowDismissAnimations(int, int) with resource IDs to define which animations to be used for show() and
 * dismiss(). A zero resource ID means no animation. A back-press listener is only registered when a dismiss animation
 * is set.
 */
public abstract class PillarDialogContainer extends PillarContainer {
    public final static String TAG = "PillarDialogContainer";
    
    // PRIVATE FIELDS
    private int mShowAnimationResId, mDismissAnimationResId;
    private boolean mCancelable = true;
    /**
     * The back-press listener is created once per container; show() registers it only when a
     * dismiss animation is set.
     */
    private IPillarBackPressed mOnBackPressed = new IPillarBackPressed() {
        @Override
        public int backPriority() {
            // Each call takes a fresh, higher priority from the shared counter, so the most
            // recently asked listener wins in backPressedTopListener.
            return StIPillarBackPressed.getNextBackPriority();
        }
        
        @Override
        public boolean onBackPressed() {
            // Delegates to the overridable method so subclasses can change back-press handling
            // without replacing this listener.
            return PillarDialogContainer.this.onBackPressed();
        }
    };
    
    // PROTECTED FIELDS
    protected SleekCanvas mBgCanvas;
    /**
     * Passed with mBgCanvas to the dialog on each show(); change it before show() for it to take
     * effect.
     */
    protected long mBgCanvasPauseDelay = 500;
    protected PillarDialog mPillarDialog;
    
    // CONSTRUCTORS
    public PillarDialogContainer() {
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // The dialog is only built here, so setTouchable, setSoftInputMode and show() need
        // onCreate() to have run first.
        mPillarDialog = new PillarDialog(AppActivity.get(), dialogThemeResource(), null, null, null);
    }
    
    // PUBLIC METHODS
    /**
     * Sets the animations used by show() and dismiss(). A zero resource ID means no animation.
     */
    public void setShowDismissAnimations(int showAnimationResId, int dismissAnimationResId) {
        mShowAnimationResId = showAnimationResId;
        mDismissAnimationResId = dismissAnimationResId;
    }
    
    public void setTouchable(boolean touchable) {
        mPillarDialog.setTouchable(touchable);
    }
    
    public void setSoftInputMode(int mode) {
        mPillarDialog.setSoftInputMode(mode);
    }
    
    public void setBgCanvas(SleekCanvas bgCanvas) {
        mBgCanvas = bgCanvas;
    }
    
    /**
     * Unlike the other setters this tolerates a call before onCreate(), but the runnable is then
     * dropped rather than stored.
     */
    public void setDismissRun(Runnable runnable) {
        if (mPillarDialog != null) {
            mPillarDialog.setDismissRun(runnable);
        }
    }
    
    public void show() {
        // Background canvas and cancelable flag are copied to the dialog on every show(), so later
        // field changes apply on the next show.
        mPillarDialog.setBgCanvas(mBgCanvas, mBgCanvasPauseDelay);
        mPillarDialog.setCancelable(mCancelable);
        attachToParent();
        // Only positive IDs load an animation; zero or negative means none.
        if (mShowAnimationResId > 0) {
            getView().setAnimation(AnimationUtils.loadAnimation(getContext(), mShowAnimationResId));
        }
        if (mDismissAnimationResId > 0) {
            // Listens for back-press events under this activity's ID and this screen's custom
            // group ID, so the dialog takes part in the activity's back-stack dispatch.
            new HappeningListener(
                    args -> mOnBackPressed,
                    IPillarBackPressed.ON_BACK_PRESSED,
                    mPillarDialog.getBackStackGroupId(), new int[]{
                    AppActivity.getActivityId(),
                    mCustomGroupId}) // Custom ID for this screen
                    .startListening();
            
        }
        // The container must be attached to its parent before it becomes the dialog content.
        mPillarDialog.setContentView(this);
        mPillarDialog.show();
    }
    
    public void dismiss() {
        // With a dismiss animation the dialog stays open until the animation ends, so the view
        // remains visible while it runs.
        if (mDismissAnimationResId > 0) {
            View view = getView();
            Animation animation = AnimationUtils.loadAnimation(getContext(), mDismissAnimationResId);
            animation.setAnimationListener(new Animation.AnimationListener() {
                                               @Override
                                               public void onAnimationStart(Animation animation) {
                                               }
                                               
                                               @Override
                                               public void onAnimationEnd(Animation animation) {
                                                   // Dismissal is deferred to the animation end; if the
                                                   // animation never finishes, the dialog is not
                                                   // dismissed.
                                                   mPillarDialog.dismiss();
                                               }
                                               
                                               @Override
                                               public void onAnimationRepeat(Animation animation) {
                                               }
                                           }
            );
            view.startAnimation(animation);
        } else {
            mPillarDialog.dismiss();
        }
    }
    
    /**
     * Default implementation of onBackPressed() override.
     */
    protected boolean onBackPressed() {
        // Returning false tells backPressedTopListener the press was consumed, so the activity
        // does not also handle it.
        if (mDismissAnimationResId > 0) {
            dismiss();
            return false; // Ignore back-press
        } else {
            // Without a dismiss animation, true lets the activity fall through to its default back
            // behaviour.
            return true;
        }
    }
    
    /**
     * Override to use non-default themes for dialog.
     */
    protected int dialogThemeResource() {
        // Used once in onCreate(), so overriding it after creation has no effect.
        return android.R.style.Theme_Translucent_NoTitleBar;
    }
}
