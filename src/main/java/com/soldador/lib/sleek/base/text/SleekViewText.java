/*
 * Shows a block of text inside the sleek's rect. The size last given through setSleekBounds serves
 * as the wrap width and the box; layoutText breaks the text to that width, then overwrites sleekW
 * and sleekH with either the given size or the text's size. setTextString and setSleekBounds lay
 * out at once, but the other setters only store values, so initText must follow them. drawView
 * paints the background rect when it is not fully transparent, keeps the lines that fit the height
 * and places them by the vertical alignment.
 */
package com.soldador.lib.sleek.base.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.base.SleekBase;
import com.soldador.lib.sleek.base.SleekParam;

/**
 * A block of text wrapped to the sleek's width and aligned in its rect, over an optional
 * background colour. The setters chain and end with {@link #initText()}; the text is laid out again
 * whenever the text or the bounds change. Lines that do not fit the height are not drawn (at least
 * one is). With wrap width / wrap height the sleek shrinks to the widest line / the lines' height;
 * a sleek without a size takes the text's natural size.
 */
public class SleekViewText extends SleekBase {

    /**
     * These are the vertical codes; 0, the initial value, and every other code centre the text.
     */
    private static final int ALIGN_VERT_TOP = 3;
    private static final int ALIGN_VERT_BOTTOM = 4;

    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackgroundPaint = new Paint();
    private final SleekTextLines mLines = new SleekTextLines();
    private final RectF mRect = new RectF();
    private String mText;
    private int mLineHeight;
    private int mAlign = SleekTextLines.ALIGN_LEFT;
    private int mAlignVert;
    private boolean mWrapWidth = false;
    private boolean mWrapHeight = false;
    /** The size last given through setSleekBounds, before any wrapping. */
    private int mGivenW;
    private int mGivenH;

    public SleekViewText(boolean fixedPosition, boolean touchable, boolean loadable, int priority) {
        super(fixedPosition, touchable, loadable, priority);
        // Colour 0 has alpha 0, so drawView skips the background until a colour is set.
        mBackgroundPaint.setColor(0);
    }

    public SleekViewText(SleekParam param) {
        this(param.isFixed(), param.isTouchable(), param.isLoadable(), param.getPriority());
    }

    // ==================================================================================
    // Fluent setters
    // ==================================================================================

    public SleekViewText setTextString(String text) {
        mText = text;
        layoutText();
        return this;
    }

    public SleekViewText setTextSize(int textSize) {
        // The size changes the measured widths, but nothing is laid out again until layoutText
        // runs through initText, setTextString or setSleekBounds.
        mTextPaint.setTextSize(textSize);
        return this;
    }

    /** 0 or less: the font's own height. */
    public SleekViewText setTextLineHeight(int lineHeight) {
        mLineHeight = lineHeight;
        return this;
    }

    public SleekViewText setTextColor(int color) {
        mTextPaint.setColor(color);
        // Colour does not change the layout, so a redraw is enough.
        invalidateSafe();
        return this;
    }

    public SleekViewText setTextTypeface(Typeface typeface) {
        mTextPaint.setTypeface(typeface);
        return this;
    }

    /** 0 left, 1 right, 2 centre. */
    public SleekViewText setTextAlignInt(int align) {
        mAlign = align;
        return this;
    }

    /** 3 top, 4 bottom, 2 or any other value (none set) centre. */
    public SleekViewText setTextAlignVertInt(int alignVert) {
        mAlignVert = alignVert;
        return this;
    }

    public SleekViewText setWrapWidth(boolean wrapWidth) {
        mWrapWidth = wrapWidth;
        return this;
    }

    public SleekViewText setWrapHeight(boolean wrapHeight) {
        mWrapHeight = wrapHeight;
        return this;
    }

    /** Lays the text out with the values set. */
    public void initText() {
        layoutText();
    }

    // ==================================================================================
    // Paints
    // ==================================================================================

    public Paint getTextPaint() {
        return mTextPaint;
    }

    public Paint getBackgroundPaint() {
        return mBackgroundPaint;
    }

    public void setBackgroundColor(int color) {
        mBackgroundPaint.setColor(color);
        invalidateSafe();
    }

    // ==================================================================================
    // Layout & draw
    // ==================================================================================

    @Override
    public void setSleekBounds(float x, float y, int w, int h) {
        // Passing the current (wrapped or natural) size back, as moves and layouts without a size
        // do, keeps the size given before.
        if (w != sleekW) {
            // For example, with a given width of 200, wrap width on and a widest line of 120,
            // sleekW becomes 120; a later move passes 120, equal to sleekW, so the wrap width
            // stays 200.
            mGivenW = w;
        }
        if (h != sleekH) {
            mGivenH = h;
        }
        super.setSleekBounds(x, y, w, h);
        // Runs after the base so the wrapped or natural size replaces the w and h just stored.
        layoutText();
    }

    private void layoutText() {
        // Wraps at the given width; 0 or less means no wrapping, so the text keeps its natural
        // width. There is no line limit and no ellipsis here; the height cut happens in drawView.
        mLines.layout(mText, mTextPaint, mGivenW, true, 0, false);
        // The line height is resolved again at each layout, so setTextLineHeight and setTextSize
        // take effect at the next layout.
        int lineHeight = SleekTextLines.getLineHeight(mTextPaint, mLineHeight);
        sleekW = (mWrapWidth || mGivenW <= 0) ? mLines.getMaxWidth() : mGivenW;
        sleekH = (mWrapHeight || mGivenH <= 0) ? mLines.getLineCount() * lineHeight : mGivenH;
        invalidateSafe();
    }

    @Override
    public void drawView(Sleek caller, Canvas canvas, SleekCanvasInfo info) {
        if (mBackgroundPaint.getAlpha() > 0) {
            mRect.set(sleekX, sleekY, sleekX + sleekW, sleekY + sleekH);
            canvas.drawRect(mRect, mBackgroundPaint);
        }
        int lineHeight = SleekTextLines.getLineHeight(mTextPaint, mLineHeight);
        // Lines past the height are left out, but one line is always drawn.
        int count = Math.max(1, Math.min(mLines.getLineCount(), (sleekH + 1) / lineHeight));
        float top = sleekY;
        if (mAlignVert == ALIGN_VERT_BOTTOM) {
            top += sleekH - count * lineHeight;
        } else if (mAlignVert != ALIGN_VERT_TOP) {
            // Centres the drawn lines; the offset is negative only when a single line is taller
            // than the sleek.
            top += (sleekH - count * lineHeight) / 2f;
        }
        mLines.draw(canvas, mTextPaint, sleekX, top, sleekW, lineHeight, mAlign, count);
    }
}
