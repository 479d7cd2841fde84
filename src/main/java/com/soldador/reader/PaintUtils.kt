/*
 * Builds Paint objects for the reader's views. Each call returns a new Paint, so a caller can
 * change its copy without affecting other views.
 */
package com.soldador.reader

import android.graphics.Paint
import com.soldador.ui.main.StMainStyle

/**
 * Paints shared by the reader's views.
 */
object PaintUtils {

    /**
     * A new anti-aliased stroke paint of the colour, one DIP wide, for the border that a button
     * draws over its fill.
     */
    fun getButtonBorderPaint(color: Int): Paint {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.STROKE
        paint.color = color
        paint.strokeWidth = StMainStyle.DIP_1.toFloat()
        return paint
    }
}
