/*
 * Breaks a string into drawable lines for a given paint and wrap width, keeping each line's
 * measured width and the widest one. layout must run before getLineCount, getMaxWidth or draw,
 * since those only read the lists it fills, and each layout clears the previous result. draw uses
 * the stored widths for alignment and places each baseline so the glyphs sit centred in a
 * lineHeight band.
 */
package com.soldador.lib.sleek.base.text;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * Text broken into lines for a paint and a width, shared by the text sleeks. Lines break at '\n'
 * and, when a width is given, at the last space that fits (or inside a word that is too long).
 * Each line takes lineHeight pixels; the glyphs are centred vertically in it.
 */
final class SleekTextLines {

    static final int ALIGN_LEFT = 0;
    static final int ALIGN_RIGHT = 1;
    static final int ALIGN_CENTER = 2;

    private static final String ELLIPSIS = "\u2026";

    private final ArrayList<String> mLines = new ArrayList<>();
    private final ArrayList<Float> mWidths = new ArrayList<>();
    private float mMaxWidth;

    /**
     * @param maxWidth  wrap width; 0 or less for none.
     * @param multiLine false keeps one line (the first), cut to maxWidth.
     * @param maxLines  0 or less for no limit.
     * @param ellipsize end a cut last line with an ellipsis.
     */
    void layout(String text, Paint paint, float maxWidth, boolean multiLine, int maxLines, boolean ellipsize) {
        mLines.clear();
        mWidths.clear();
        mMaxWidth = 0f;
        if (text == null) {
            return;
        }
        if (!multiLine) {
            maxLines = 1;
        }
        boolean cut = false;
        // The -1 limit keeps trailing empty parts, so "a\n" gives two lines, the second empty; the
        // do-while adds one line even for an empty paragraph.
        String[] paragraphs = text.split("\n", -1);
        for (int p = 0; p < paragraphs.length && !cut; p++) {
            String paragraph = paragraphs[p];
            int start = 0;
            do {
                // The limit is checked before adding, so cut is set only when text remains after
                // maxLines lines; a text that fits exactly is never ellipsized.
                if (maxLines > 0 && mLines.size() == maxLines) {
                    cut = true;
                    break;
                }
                int end = paragraph.length();
                if (maxWidth > 0 && start < end) {
                    // breakText can return 0 when even one character is wider than maxWidth;
                    // taking at least 1 keeps the loop moving.
                    int count = Math.max(1, paint.breakText(paragraph, start, end, true, maxWidth, null));
                    if (start + count < end) {
                        // The search starts at the first character that did not fit, so a space
                        // there still breaks after a whole word: for "hello world" with 6 fitting
                        // characters, the space at 5 gives the line "hello". With no space after
                        // start, the word is cut at the width.
                        int space = paragraph.lastIndexOf(' ', start + count);
                        end = (space > start) ? space : start + count;
                    }
                }
                addLine(paragraph.substring(start, end), paint);
                start = end;
                // Spaces at the break are skipped so the next line does not start with them.
                while (start < paragraph.length() && paragraph.charAt(start) == ' ') {
                    start++;
                }
            } while (start < paragraph.length());
        }
        if (cut && ellipsize && !mLines.isEmpty()) {
            int last = mLines.size() - 1;
            String line = mLines.get(last);
            // Drops one character at a time until the text plus ellipsis fits; with no width
            // nothing is dropped, and the line may shrink to the ellipsis alone.
            while (!line.isEmpty() && maxWidth > 0 && paint.measureText(line + ELLIPSIS) > maxWidth) {
                line = line.substring(0, line.length() - 1);
            }
            mLines.set(last, line + ELLIPSIS);
            mWidths.set(last, paint.measureText(line + ELLIPSIS));
            // The last line's width changed, so the widest width is measured again over all lines.
            mMaxWidth = 0f;
            for (float width : mWidths) {
                mMaxWidth = Math.max(mMaxWidth, width);
            }
        }
    }

    private void addLine(String line, Paint paint) {
        // Trailing spaces take no room at a break.
        int end = line.length();
        while (end > 0 && line.charAt(end - 1) == ' ') {
            end--;
        }
        line = line.substring(0, end);
        float width = paint.measureText(line);
        mLines.add(line);
        mWidths.add(width);
        mMaxWidth = Math.max(mMaxWidth, width);
    }

    int getLineCount() {
        return mLines.size();
    }

    /** Width of the widest line, rounded up. */
    int getMaxWidth() {
        return (int) Math.ceil(mMaxWidth);
    }

    /** The line height, or the paint's font height for a value of 0 or less. */
    static int getLineHeight(Paint paint, int lineHeight) {
        if (lineHeight > 0) {
            return lineHeight;
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The result is at least 1, because callers divide heights by this value.
        return Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
    }

    /**
     * Draws lines [0, count) with the block's top-left at (left, top); each line is aligned within
     * blockWidth.
     */
    void draw(Canvas canvas, Paint paint, float left, float top, float blockWidth, int lineHeight, int align, int count) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so this centres the glyph box in the band: with lineHeight 20,
        // ascent -15 and descent 5, the baseline lands 15 pixels below the line top.
        float baselineOffset = lineHeight / 2f - (metrics.ascent + metrics.descent) / 2f;
        for (int i = 0; i < count && i < mLines.size(); i++) {
            float x = left;
            if (align == ALIGN_CENTER) {
                // A line wider than the block gets a negative offset and starts left of the block.
                x += (blockWidth - mWidths.get(i)) / 2f;
            } else if (align == ALIGN_RIGHT) {
                x += blockWidth - mWidths.get(i);
            }
            canvas.drawText(mLines.get(i), x, top + i * lineHeight + baselineOffset, paint);
        }
    }
}
