/*
 * AppCompatTextView subclass whose constructors all chain to the three-argument one, so every
 * instance runs init and the class-wide, initially empty typeface map is created on first use.
 */
package com.soldador.support.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;
import java.util.Map;

public class TypefaceTextView extends AppCompatTextView {
    /**
     * Static and separate from TypefaceEditText's map; the first instance creates it.
     */
    private static Map <String, Typeface> mTypefaces;

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super( context, attrs, defStyle );

        init();
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        // Chains with a defStyle of 0, meaning no default style attribute.
        this( context, attrs, 0 );
    }

    public TypefaceTextView(Context context) {
        this( context, null );
    }

    private void init() {
        if (mTypefaces == null) {
            mTypefaces = new HashMap <> ();
        }

        if (isInEditMode()) {
            return;
        }
    }
}
