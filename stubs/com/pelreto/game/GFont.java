// Stand-in for the maker's engine (com.pelreto.game): a small working replacement written from its callers.
package com.pelreto.game;

import java.util.HashMap;
import java.util.Map;

/**
 * A bitmap font of the game definition. Its glyphs sit in a grid of equal cells in the image
 * named by getMap(): characters first..last row by row, columns cells to a row, starting at the
 * image's top-left. A glyph is drawn from the top-left of its cell, getWidth(c) wide and
 * getHeight() high.
 */
public class GFont {
    private final String id;
    private final String map;
    private final int first;
    private final int last;
    private final int columns;
    private final int cellWidth;
    private final int cellHeight;
    private final int width;
    private final int height;
    private final int whitespace;
    private final int interspace;
    private final int lineadvance;

    /**
     * Widths that differ from the default, by Character.
     */
    private final Map widths = new HashMap();
    /**
     * Kerning offsets by the pair as a two-character String.
     */
    private final Map kerning = new HashMap();

    public GFont(String id, String map, int first, int last, int columns, int cellWidth, int cellHeight,
                 int width, int height, int whitespace, int interspace, int lineadvance) {
        this.id = id;
        this.map = map;
        this.first = first;
        this.last = last;
        this.columns = columns;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.width = width;
        this.height = height;
        this.whitespace = whitespace;
        this.interspace = interspace;
        this.lineadvance = lineadvance;
    }

    void setWidth(char c, int w) {
        this.widths.put(Character.valueOf(c), Integer.valueOf(w));
    }

    void setKerning(char c, char next, int offset) {
        this.kerning.put("" + c + next, Integer.valueOf(offset));
    }

    public String getID() { return this.id; }

    /**
     * Name of the image that holds the glyphs, e.g. "menu7.png".
     */
    public String getMap() { return this.map; }

    private boolean hasGlyph(char c) { return c >= this.first && c <= this.last; }

    /**
     * Width of the glyph of c; 0 for a character the font lacks.
     */
    public int getWidth(char c) {
        if (!hasGlyph(c)) return 0;
        Integer w = (Integer) this.widths.get(Character.valueOf(c));
        return w == null ? this.width : w.intValue();
    }

    /**
     * Horizontal offset added after c when next follows it; 0 for pairs not listed.
     */
    public int getKerning(char c, char next) {
        Integer k = (Integer) this.kerning.get("" + c + next);
        return k == null ? 0 : k.intValue();
    }

    /**
     * Left edge of the cell of c in the map image (c must be one the font has).
     */
    public int getCellX(char c) { return ((c - this.first) % this.columns) * this.cellWidth; }

    /**
     * Top edge of the cell of c in the map image (c must be one the font has).
     */
    public int getCellY(char c) { return ((c - this.first) / this.columns) * this.cellHeight; }

    public int getHeight() { return this.height; }
    public int getWhitespace() { return this.whitespace; }
    public int getInterspace() { return this.interspace; }
    public int getLineadvance() { return this.lineadvance; }
}
