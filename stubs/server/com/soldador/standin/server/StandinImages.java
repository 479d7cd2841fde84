/*
 * Stand-in for the app's backend server (not part of the app): the placeholder images of the
 * stand-in server in stubs/server (issue pages, thumbnails, covers, category images, clip crops).
 */
package com.soldador.standin.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Draws PNGs: one solid colour per issue (or category) with a number on it in large block digits
 * (a built-in 5x7 pixel font, so no system fonts are needed). Results are cached by key.
 */
final class StandinImages {

    static {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
    }

    /** Page size; covers and thumbnails keep its 3:4 ratio. */
    static final int PAGE_W = 600, PAGE_H = 800;
    static final int COVER_W = 300, COVER_H = 400;
    static final int THUMB_W = 150, THUMB_H = 200;
    static final double PAGE_RATIO = (double) PAGE_W / PAGE_H;

    /** 5x7 glyphs of the digits 0-9, one string of 7 rows of 5 columns each. */
    private static final String[] DIGITS = {
            "01110100011001110101110011000101110", // 0
            "00100011000010000100001000010001110", // 1
            "01110100010000100010001000100011111", // 2
            "11111000100010000010000011000101110", // 3
            "00010001100101010010111110001000010", // 4
            "11111100001111000001000011000101110", // 5
            "00110010001000011110100011000101110", // 6
            "11111000010001000100010000100001000", // 7
            "01110100011000101110100011000101110", // 8
            "01110100011000101111000010001001100", // 9
    };

    private final Map<String, byte[]> mCache = new ConcurrentHashMap<>();

    /** A page (or cover / thumbnail, by size) of an issue: its colour with the page number. */
    byte[] page(String colour, int pageNo, int width, int height) {
        return mCache.computeIfAbsent("page:" + colour + ":" + pageNo + ":" + width + "x" + height,
                k -> png(draw(colour, pageNo, width, height)));
    }

    /** The region (fractions 0..1 of the page) of a page image, scaled to the given width. */
    byte[] crop(String colour, int pageNo, double x0, double y0, double x1, double y1, int width) {
        final String key = "crop:" + colour + ":" + pageNo + ":" + x0 + ":" + y0 + ":" + x1 + ":" + y1 + ":" + width;
        return mCache.computeIfAbsent(key, k -> {
            final BufferedImage page = draw(colour, pageNo, PAGE_W, PAGE_H);
            final int left = clamp((int) Math.round(Math.min(x0, x1) * PAGE_W), 0, PAGE_W - 1);
            final int top = clamp((int) Math.round(Math.min(y0, y1) * PAGE_H), 0, PAGE_H - 1);
            final int right = clamp((int) Math.round(Math.max(x0, x1) * PAGE_W), left + 1, PAGE_W);
            final int bottom = clamp((int) Math.round(Math.max(y0, y1) * PAGE_H), top + 1, PAGE_H);
            final int height = Math.max(1, (int) Math.round((double) width * (bottom - top) / (right - left)));
            final BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            final Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(page, 0, 0, width, height, left, top, right, bottom, null);
            g.dispose();
            return png(out);
        });
    }

    // =============================================================================================
    // Drawing
    // =============================================================================================

    private static BufferedImage draw(String colour, int number, int width, int height) {
        final Color background = Color.decode(colour);
        final BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = img.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, width, height);
        final int luminance = (299 * background.getRed() + 587 * background.getGreen() + 114 * background.getBlue()) / 1000;
        g.setColor(luminance > 140 ? Color.BLACK : Color.WHITE);
        final String text = String.valueOf(Math.max(0, number));
        // Each glyph is 5 cells wide plus 1 cell of space; the text takes about 60% of the width.
        final int cell = Math.max(1, Math.min(width * 6 / 10 / (text.length() * 6), height / 3 / 7));
        final int textW = (text.length() * 6 - 1) * cell;
        int x = (width - textW) / 2;
        final int y = (height - 7 * cell) / 2;
        for (char ch : text.toCharArray()) {
            final String glyph = DIGITS[ch - '0'];
            for (int i = 0; i < 35; i++) {
                if (glyph.charAt(i) == '1') g.fillRect(x + (i % 5) * cell, y + (i / 5) * cell, cell, cell);
            }
            x += 6 * cell;
        }
        g.dispose();
        return img;
    }

    private static byte[] png(BufferedImage img) {
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
