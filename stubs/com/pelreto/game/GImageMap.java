// Stand-in for the maker's engine (com.pelreto.game): a small working replacement written from its callers.
package com.pelreto.game;

import com.pelreto.cedp.Canvas;
import com.pelreto.cedp.Image;

import java.awt.Rectangle;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named areas of one image, so one image file can hold the art of several items.
 */
public class GImageMap {
    /**
     * Area name to java.awt.Rectangle in the image.
     */
    public final Map areas = new LinkedHashMap();

    /**
     * Draws the named area of the image, unscaled, with its top-left at (x, y). An unknown area
     * draws nothing.
     */
    public void draw(Image image, Canvas canvas, String area, int x, int y, float alpha) {
        Rectangle r = (Rectangle) this.areas.get(area);
        if (r == null) return;
        canvas.drawImage(image, r.x, r.y, r.width, r.height, x, y, alpha);
    }
}
