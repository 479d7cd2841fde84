/*
 * EditText subclass whose two constructors that take attributes create a class-wide, initially
 * empty map of typefaces keyed by string, shared by all instances. The context-only constructor
 * skips that step.
 */
package com.soldador.support.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

public class TypefaceEditText extends EditText {
    /**
     * Static, so the first instance that runs init creates it and later instances reuse it.
     */
    private static Map <String, Typeface> mTypefaces;

    public TypefaceEditText(Context context, AttributeSet attrs, int defStyle) {
        super( context, attrs, defStyle );

        init();
    }

    public TypefaceEditText(Context context, AttributeSet attrs) {
        super( context, attrs );

        init();
    }

    public TypefaceEditText(Context context) {
        super( context );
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
