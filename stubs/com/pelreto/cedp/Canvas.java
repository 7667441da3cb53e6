// Stand-in for the maker's engine (com.pelreto.cedp): a small working replacement written from its callers.
package com.pelreto.cedp;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Draws into a 1920x1080 ARGB back buffer; flush() shows it on the display. In orientation 1 y
 * grows upward: a draw at (x, y) has its top-left corner at screen (x, 1080 - y). Methods are
 * synchronized because the Xlet draws from its FX thread and from the chatter's thread.
 */
public class Canvas
{
    private Display display;
    private BufferedImage buffer;
    private Graphics2D g;
    private Font font;
    private int orientation = 0;

    public Canvas()
    {
    }

    public synchronized void open(Display display)
    {
        this.display = display;
        buffer = new BufferedImage(Display.WIDTH, Display.HEIGHT, BufferedImage.TYPE_INT_ARGB);
        g = buffer.createGraphics();
        orientation = 0;
    }

    public synchronized void close()
    {
        if (g != null)
        {
            g.dispose();
        }
        g = null;
        buffer = null;
        display = null;
        font = null;
    }

    /**
     * Kept only: text is drawn glyph by glyph from image fonts.
     */
    public synchronized void setFont(Font font)
    {
        this.font = font;
    }

    public synchronized void setOrientation(int o)
    {
        orientation = o;
    }

    public synchronized void clip(int x, int y, int w, int h)
    {
        g.setClip(x, top(y), w, h);
    }

    /**
     * Clears to transparent, which the display shows as black.
     */
    public synchronized void clear(int x, int y, int w, int h)
    {
        g.setComposite(AlphaComposite.Clear);
        g.fillRect(x, top(y), w, h);
        g.setComposite(AlphaComposite.SrcOver);
    }

    /**
     * The whole image scaled into the rectangle.
     */
    public synchronized void drawDrawable(Image image, int x, int y, int w, int h, float alpha)
    {
        BufferedImage b = image.pixels;
        if (b == null)
        {
            return;
        }
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, bound(alpha)));
        g.drawImage(b, x, top(y), w, h, null);
        g.setComposite(AlphaComposite.SrcOver);
    }

    /**
     * The region (sx, sy, sw, sh) of the image, unscaled, with its top-left corner at (dx, dy).
     */
    public synchronized void drawImage(Image image, int sx, int sy, int sw, int sh, int dx, int dy, float alpha)
    {
        BufferedImage b = image.pixels;
        if (b == null)
        {
            return;
        }
        int ty = top(dy);
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, bound(alpha)));
        g.drawImage(b, dx, ty, dx + sw, ty + sh, sx, sy, sx + sw, sy + sh, null);
        g.setComposite(AlphaComposite.SrcOver);
    }

    /**
     * Shows what was drawn. The back buffer keeps its content.
     */
    public synchronized void flush()
    {
        display.show(buffer);
    }

    private int top(int y)
    {
        return orientation == 1 ? Display.HEIGHT - y : y;
    }

    /**
     * AlphaComposite takes only 0 to 1.
     */
    private static float bound(float alpha)
    {
        return Math.max(0.0F, Math.min(1.0F, alpha));
    }
}
