/*
 * Hosts any view inside a FrameLayout made here. The frame is the view that SleekNativeView adds
 * to the canvas, sizes, moves, draws and sends touches to. The wrapped view fills the frame
 * through MATCH_PARENT params, so it takes the frame's size whenever the frame is laid out.
 */
package com.soldador.lib.sleek.base.androidui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soldador.lib.sleek.base.SleekParam;

/**
 * A native-view sleek whose view sits inside a frame of its own; the frame is what the canvas
 * hosts and moves, the view fills it.
 */
public class SleekNativeWrappedView<V extends View> extends SleekNativeView<FrameLayout> {

    /**
     * The same object that the constructor adds as the frame's only child.
     */
    protected V mWrappedView;

    public SleekNativeWrappedView(Context context, V wrappedView, boolean fixedPosition, boolean touchable,
                                  boolean loadable, int priority) {
        // This constructor always uses refreshOnDraw true, so the frame follows the sleek's rect
        // on every frame.
        this(context, true, wrappedView, fixedPosition, touchable, loadable, priority);
    }

    /**
     * @param refreshOnDraw see {@link SleekNativeView}
     */
    public SleekNativeWrappedView(Context context, boolean refreshOnDraw, V wrappedView, SleekParam param) {
        // Unpacks the param into the four values that the private constructor takes.
        this(context, refreshOnDraw, wrappedView, param.isFixed(), param.isTouchable(), param.isLoadable(),
                param.getPriority());
    }

    private SleekNativeWrappedView(Context context, boolean refreshOnDraw, V wrappedView, boolean fixedPosition,
                                   boolean touchable, boolean loadable, int priority) {
        super(new FrameLayout(context), fixedPosition, touchable, loadable, priority, refreshOnDraw);
        mWrappedView = wrappedView;
        // addView throws if wrappedView already has a parent, so the view passed in must be free.
        view.addView(wrappedView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public V getWrappedView() {
        return mWrappedView;
    }
}
