// Stand-in for the maker's engine (com.pelreto.cedp): a small working replacement written from its callers.
package com.pelreto.cedp;

import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;

/**
 * A named image whose pixels are held in an ARGB BufferedImage. It is created with its name
 * before its pixels are loaded; until open() succeeds a Canvas draws nothing for it.
 */
public class Image
{
    public final String name;
    /**
     * Null while no pixels are held. Written by a loading thread and read by the drawing thread.
     */
    volatile BufferedImage pixels;

    public Image(String name)
    {
        this.name = name;
    }

    /**
     * Copies the pixels of awt, which may be a toolkit image or a BufferedImage. Fails with
     * IOException when the size is not known yet or the pixels can't be had.
     */
    public void open(java.awt.Image awt) throws IOException
    {
        int w = awt.getWidth(null);
        int h = awt.getHeight(null);
        if (w < 1 || h < 1)
        {
            throw new IOException("image size unknown: " + name);
        }

        // The grabber waits until the producer has delivered every pixel.
        int[] argb = new int[w * h];
        PixelGrabber grabber = new PixelGrabber(awt, 0, 0, w, h, argb, 0, w);
        try
        {
            if (!grabber.grabPixels())
            {
                throw new IOException("image pixels not had: " + name);
            }
        }
        catch (InterruptedException e)
        {
            throw new IOException("image load interrupted: " + name);
        }

        BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        b.setRGB(0, 0, w, h, argb, 0, w);
        pixels = b;
    }

    public void close()
    {
        BufferedImage b = pixels;
        pixels = null;
        if (b != null)
        {
            b.flush();
        }
    }
}
