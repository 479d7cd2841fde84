/*
 * Draws a rounded-rectangle button with a text label on a Sleek canvas. The background fill
 * follows the enabled and pressed flags from SleekViewButtonBase, an optional border is drawn over
 * it, and the label is drawn last. Label layout lives in setButtonText, which sizes and places the
 * SleekText from the view's current sleekX, sleekY, sleekW and sleekH; setSleekBounds calls it
 * after every bounds change, so setLeftAligned takes effect only on the next of those calls.
 */
package com.soldador.support.sleekcanvas.sleekviews

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface

import com.soldador.lib.sleek.Sleek
import com.soldador.lib.sleek.SleekCanvasInfo
import com.soldador.lib.sleek.base.text.SleekText
import com.soldador.support.log.StLog

class SleekViewButtonText(
    isFixedPosition: Boolean,
    isTouchable: Boolean,
    isLoadable: Boolean,
    theTouchPrio: Int,
    buttonText: String,
    theTextColor: Int,
    private val textSize: Float,
    private val textTypeface: Typeface,
    theColorBgOn: Int,
    theColorBgOff: Int,
    theRoundedRadius: Int,
    private val borderPaint: Paint?
) : SleekViewButtonBase(isFixedPosition, isTouchable, isLoadable, theTouchPrio) {
    /**
     * Kept so setSleekBounds can lay out the same label again after the view is resized.
     */
    private var buttonText: String
    private val paintOn: Paint
    private val paintOff: Paint
    private val roundedRadius: Int
    private val sleekText: SleekText
    private val textColor: Int
    private var hintText: String? = null
    private var hintTextColor = 0
    private var leftAligned = false
    private var leftAlignedPadding = 0

    /**
     * Both background paints are anti-aliased solid fills; only their colors differ.
     */
    init {
        this.buttonText = buttonText
        paintOn = Paint()
        paintOn.isAntiAlias = true
        paintOn.color = theColorBgOn
        paintOn.style = Paint.Style.FILL
        paintOff = Paint()
        paintOff.isAntiAlias = true
        paintOff.color = theColorBgOff
        paintOff.style = Paint.Style.FILL
        roundedRadius = theRoundedRadius
        sleekText = SleekText()
        textColor = theTextColor
    }

    override fun drawView(view: Sleek, canvas: Canvas, info: SleekCanvasInfo) {
        // Disabled and pressed both fill with paintOn; only an enabled, unpressed button uses
        // paintOff.
        if (!enabled) canvas.drawRoundRect(
            bounds,
            roundedRadius.toFloat(),
            roundedRadius.toFloat(),
            paintOn
        ) // TODO: Implement more visual disabled-cue.
        else if (buttonPressed) canvas.drawRoundRect(
            bounds,
            roundedRadius.toFloat(),
            roundedRadius.toFloat(),
            paintOn
        ) else canvas.drawRoundRect(
            bounds,
            roundedRadius.toFloat(),
            roundedRadius.toFloat(),
            paintOff
        )
        // The border is drawn after the fill so it sits on top of it.
        if (borderPaint != null) canvas.drawRoundRect(
            bounds,
            roundedRadius.toFloat(),
            roundedRadius.toFloat(),
            borderPaint
        )
        // Left-aligned text is drawn at the point setButtonText computed, which Canvas.drawText
        // treats as the text baseline; centered text uses SleekText's own drawing.
        if (leftAligned) {
            canvas.drawText(
                sleekText.getTextString(),
                sleekText.sleekX,
                sleekText.sleekY,
                sleekText.getTextPaint()
            )
        } else sleekText.onSleekDraw(canvas, info)
    }

    fun setHintText(theHintText: String?, theHintTextColor: Int) {
        hintText = theHintText
        hintTextColor = theHintTextColor
    }

    fun setLeftAligned(theLeftAligned: Boolean, theLeftAlignedPadding: Int) {
        leftAligned = theLeftAligned
        leftAlignedPadding = theLeftAlignedPadding
    }

    fun getButtonText(): String {
        return buttonText
    }

    fun setButtonText(theButtonText: String) {
        var textJava: String?
        var colorJava: Int

        buttonText = theButtonText
        textJava = buttonText
        colorJava = textColor
        if (buttonText == null) {
            textJava = hintText
            colorJava = hintTextColor
        }
        // Left-aligned text gets the button width minus the padding on both sides and a height of
        // textSize, e.g. sleekW 200 and padding 16 give a width of 168.
        if (leftAligned) {
            sleekText.setText(
                textJava,
                colorJava,
                sleekW - leftAlignedPadding - leftAlignedPadding,
                textSize.toInt(),
                textSize,
                -1f,
                textTypeface,
                0,
                true,
                false
            )
        } else {
            sleekText.setText(
                textJava,
                colorJava,
                sleekW,
                sleekH,
                textSize,
                -1f,
                textTypeface,
                0,
                true,
                false
            )
        }
        if (leftAligned) {
            StLog.log(
                SleekViewButtonText::class.java,
                ".ascent()",
                sleekText.getTextPaint().ascent(),
                ".descent()",
                sleekText.getTextPaint().descent(),
                ".getTextSize()",
                sleekText.getTextPaint().textSize,
                ".getSleekH()",
                sleekText.getSleekH(),
                "textSize",
                textSize
            )
            // Paint ascent is negative, so this puts the baseline where the ascent-to-descent box
            // is centered vertically: sleekH 100, ascent -30 and descent 8 give a baseline 61
            // below sleekY, leaving 31 above the ascent and 31 below the descent.
            sleekText.setSleekBounds(
                sleekX + leftAlignedPadding.toFloat(),
                sleekY + (sleekH - sleekText.getTextPaint()
                    .ascent() - sleekText.getTextPaint().descent()) / 2f,
                0,
                0
            )
        } else {
            // Centers the measured text block: sleekW 200 and a text width of 120 put it 40 right
            // of sleekX, and the heights are handled the same way.
            sleekText.setSleekBounds(
                sleekX + (sleekW - sleekText.getSleekW()) / 2f,
                sleekY + (sleekH - sleekText.getSleekH()) / 2f,
                0,
                0
            )
        }
    }

    /**
     * The base class stores the new bounds first because the text layout in setButtonText reads
     * them.
     */
    override fun setSleekBounds(theX: Float, theY: Float, theW: Int, theH: Int) {
        super.setSleekBounds(theX, theY, theW, theH)
        setButtonText(buttonText)
    }
}
