/*
 * Gives a plain view a fragment-style lifecycle that is driven only by explicit calls, not by the
 * framework. attachToParent finds the activity, builds the content through overridable hooks and
 * schedules a one-time layout callback. mActivity doubles as the attached flag, so repeated calls
 * do nothing until removeFromParent clears it. Removal detaches the container, drops its Happening
 * group and forgets its content, so the same instance can be placed again.
 */
package com.soldador.support.pillar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.soldador.lib.happening.Happening;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.view.OneTimeOnGlobalLayoutListener;

/**
 * Fragment-like view: a FrameLayout that creates its content with onCreateView when it is placed
 * (attachToParent/addToViewGroup) and drops its Happening listeners (group mCustomGroupId) when it
 * is removed.
 * <p/>
 * Order on placement: onAttach(activity), onCreateView(inflater, this), the content is added to
 * this container, onViewCreated(content), then onFragmentGlobalLayout() after the first layout.
 * onCreate() runs once, from the constructor.
 */
public class PillarContainer extends FrameLayout {

    /**
     * Told when the container has created its content; it then places the container itself
     * instead of addToViewGroup.
     */
    public interface ViewCreationListener {
        void onViewCreated(View mainView);
    }

    // PROTECTED FIELDS
    /**
     * Group ID of the listeners of this container; they are removed with it.
     */
    protected int mCustomGroupId = Happening.getUniqueCustomGroupId();

    // PRIVATE FIELDS
    private Activity mActivity;
    private View mView;
    private ViewCreationListener mViewCreationListener;

    // CONSTRUCTORS
    /**
     * Uses the current activity as context.
     */
    public PillarContainer() {
        // The context is whatever AppActivity.get() returns at construction time, not at
        // placement.
        this(AppActivity.get());
    }

    public PillarContainer(Context context) {
        super(context);
        // onCreate runs before any subclass field initializers, so overrides cannot rely on the
        // subclass's own fields; mCustomGroupId is already set.
        onCreate();
    }

    // LIFECYCLE (override as needed)
    public void onCreate() {
    }

    public void onAttach(Activity activity) {
    }

    /**
     * @param container this container, the parent the content will be added to
     * @return the content view, or null for none
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void onViewCreated(View view) {
    }

    /**
     * Runs once, after the first layout following the creation of the content.
     */
    protected void onFragmentGlobalLayout() {
    }

    // PUBLIC METHODS
    /**
     * The activity given to onAttach; null until the container is placed and after removal.
     */
    public Activity getActivity() {
        return mActivity;
    }

    /**
     * The view onCreateView returned; null before placement and after removal.
     */
    public View getView() {
        return mView;
    }

    public void setViewCreationListener(ViewCreationListener viewCreationListener) {
        mViewCreationListener = viewCreationListener;
    }

    /**
     * Creates the content inside this container, unless it exists already.
     */
    public void attachToParent() {
        // mActivity is set before the hooks run, so a hook that calls attachToParent again returns
        // at this check.
        if (mActivity != null) {
            return;
        }
        mActivity = findActivity(getContext());
        onAttach(mActivity);
        mView = onCreateView(LayoutInflater.from(getContext()), this);
        // A view that already has a parent is not added again. One inflated with attachToRoot
        // true, which returns this container itself, is an example; adding it would make addView
        // throw.
        if (mView != null && mView.getParent() == null) {
            addView(mView);
        }
        new OneTimeOnGlobalLayoutListener(this) {
            @Override
            public void onOneTimeGlobalLayout() {
                onFragmentGlobalLayout();
            }
        };
        // Receives null when onCreateView made no content, so overrides must accept null.
        onViewCreated(mView);
    }

    /**
     * Adds this container to the parent, filling it, and creates the content.
     */
    public void attachToParent(ViewGroup parent) {
        // The container joins the parent before its content exists, so onAttach and onCreateView
        // already see it in the view tree.
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        attachToParent();
    }

    /**
     * Creates the content, then hands this container to the ViewCreationListener if one is set,
     * otherwise adds it to the view group.
     */
    public void addToViewGroup(ViewGroup viewGroup) {
        attachToParent();
        if (mViewCreationListener != null) {
            // The listener gets the container itself and must place it. viewGroup is then not used
            // and may be null.
            mViewCreationListener.onViewCreated(this);
        } else {
            viewGroup.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Removes this container from its parent, drops its listeners and its content; placing it
     * again creates the content anew.
     */
    public void removeFromParent() {
        final ViewParent lParent = getParent();
        if (lParent instanceof ViewGroup) {
            ((ViewGroup) lParent).removeView(this);
        }
        // This removes every listener of mCustomGroupId, including ones the content registered
        // under it. The ID itself is kept, so the next placement reuses it.
        Happening.removeListeners(mCustomGroupId);
        removeAllViews();
        mView = null;
        mActivity = null;
    }

    public void removeFromViewGroup() {
        removeFromParent();
    }

    // PRIVATE METHODS
    private static Activity findActivity(Context context) {
        Context lContext = context;
        // Unwraps ContextWrapper layers, such as a ContextThemeWrapper around an activity, until
        // an Activity appears. A chain that ends at a non-wrapper base, as an application's does,
        // falls back to AppActivity.get().
        while (lContext instanceof ContextWrapper) {
            if (lContext instanceof Activity) {
                return (Activity) lContext;
            }
            lContext = ((ContextWrapper) lContext).getBaseContext();
        }
        return AppActivity.get();
    }
}
