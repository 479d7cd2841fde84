/*
 * Draws a text block with its top-left at the sleek's position. setText copies colour, size,
 * typeface and anti-alias into one TextPaint and resolves the line height. It then has
 * SleekTextLines break the text and sizes the sleek to the widest line by the line count times the
 * line height. Later bounds calls with a size of zero or less only move the block. drawView draws
 * every laid-out line, aligned within the sleek's current width.
 */
package com.soldador.lib.sleek.base.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.base.SleekBase;

/**
 * A text drawn with its top-left at the sleek's position; {@link #setText} lays it out and gives
 * the sleek the size of the text. Setting bounds with a zero size only moves it.
 */
public class SleekText extends SleekBase {

    private final boolean mMultiLine;
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final SleekTextLines mLines = new SleekTextLines();
    private String mText;
    private int mLineHeight;
    private int mAlign;

    public SleekText() {
        this(false);
    }

    /**
     * @param multiLine break the text at '\n' and at the wrap width; otherwise one line.
     */
    public SleekText(boolean multiLine) {
        super(false, false, false, 0);
        mMultiLine = multiLine;
    }

    /**
     * @param maxW       wrap (or cut) width; -1 for none.
     * @param maxH       only the lines that fit this height (at least one); -1 for all.
     * @param lineHeight -1 for the font's own height.
     * @param align      0 left, 1 right, 2 centre (lines within the text's width).
     * @param ellipsize  end a cut text with an ellipsis.
     */
    public void setText(String text, int color, int maxW, int maxH, float textSize, float lineHeight,
                        Typeface typeface, int align, boolean antiAlias, boolean ellipsize) {
        mText = text;
        mAlign = align;
        mTextPaint.setColor(color);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTypeface(typeface);
        mTextPaint.setAntiAlias(antiAlias);
        // The value is rounded first, so -1, or anything below 0.5, gets the font's own height.
        mLineHeight = SleekTextLines.getLineHeight(mTextPaint, Math.round(lineHeight));
        // A height of 50 with 16-pixel lines allows 3 lines, and a height of 10 still allows 1; a
        // maxH of 0 or less gives 0, which layout reads as no limit.
        int maxLines = (maxH > 0) ? Math.max(1, maxH / mLineHeight) : 0;
        mLines.layout(text, mTextPaint, maxW, mMultiLine, maxLines, ellipsize);
        // This calls the base directly, past this class's zero-size rule, so a null text really
        // gives 0 by 0; an empty text still has one empty line, one line height tall.
        super.setSleekBounds(sleekX, sleekY, mLines.getMaxWidth(), mLines.getLineCount() * mLineHeight);
        invalidateSafe();
    }

    public String getTextString() {
        return mText;
    }

    public Paint getTextPaint() {
        return mTextPaint;
    }

    /**
     * A width or height of 0 (or less) keeps the size of the text.
     */
    @Override
    public void setSleekBounds(float x, float y, int w, int h) {
        super.setSleekBounds(x, y, (w > 0) ? w : sleekW, (h > 0) ? h : sleekH);
    }

    @Override
    public void drawView(Sleek caller, Canvas canvas, SleekCanvasInfo info) {
        // Lines are aligned within sleekW, so bounds wider than the text let right or centre
        // alignment shift the lines.
        mLines.draw(canvas, mTextPaint, sleekX, sleekY, sleekW, mLineHeight, mAlign, mLines.getLineCount());
    }
}
