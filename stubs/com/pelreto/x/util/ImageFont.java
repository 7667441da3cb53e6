// Stand-in for the maker's engine (com.pelreto.x.util): a small working replacement written from its callers.
package com.pelreto.x.util;

import com.pelreto.cedp.Canvas;
import com.pelreto.cedp.Image;
import com.pelreto.game.GFont;

/**
 * Draws text with the glyphs of a GFont, taken from the font's map image.
 */
public final class ImageFont {
    private final GFont font;
    private Image map;

    public ImageFont(GFont font) {
        this.font = font;
    }

    /**
     * Keeps the map image. It may still be loading: nothing is read from it until a glyph is
     * drawn, and the canvas draws nothing while it holds no pixels.
     */
    public void open(Image map) {
        this.map = map;
    }

    public void close() {
        this.map = null;
    }

    public int getWhitespace() { return this.font.getWhitespace(); }
    public int getLineadvance() { return this.font.getLineadvance(); }
    public int getInterspace() { return this.font.getInterspace(); }
    public int getHeight() { return this.font.getHeight(); }

    /**
     * Width of the glyph of c; 0 for a character the font lacks.
     */
    public int getWidth(char c) { return this.font.getWidth(c); }

    public int getKernXOffset(char c, char next) { return this.font.getKerning(c, next); }

    /**
     * Draws the glyph of c with its top-left at (x, y) of the canvas. A character the font lacks
     * draws nothing.
     */
    public void drawChar(char c, Canvas canvas, int x, int y, float alpha) {
        Image m = this.map;
        int w = this.font.getWidth(c);
        if (m == null || w <= 0) return;
        canvas.drawImage(m, this.font.getCellX(c), this.font.getCellY(c), w, this.font.getHeight(), x, y, alpha);
    }
}
