/*
 * Crossword text field that passes its case, input-type, grid and length options straight to the
 * library edit text and returns false from its sleek touch handler for every event.
 */
package com.soldador.reader.page.crossword;

import android.content.Context;
import android.view.MotionEvent;

import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.base.androidui.SleekNativeEditText;

public class CrosswordEditText extends SleekNativeEditText {
    CrosswordEditText(Context pContext, boolean pAllCaps, boolean pInputTextOrNumOnly,
                      boolean pGridCompatOnly, int pMaxChars) {
        super(pContext, pAllCaps, pInputTextOrNumOnly, pGridCompatOnly, pMaxChars);
    }

    @Override
    public boolean onSleekTouchEvent(MotionEvent pMotionEvent, SleekCanvasInfo pSleekCanvasInfo) {
        return false;
    }
}
