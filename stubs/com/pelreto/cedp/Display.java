// Stand-in for the maker's engine (com.pelreto.cedp): a small working replacement written from its callers.
package com.pelreto.cedp;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * The 1920x1080 TV frame of a device. open() adds a component to the device's root container
 * that paints the last frame a Canvas flushed; close() takes it away again.
 */
public class Display
{
    static final int WIDTH = 1920;
    static final int HEIGHT = 1080;

    private static Display primary;

    /**
     * The last flushed frame. Opaque: what was left transparent shows black.
     */
    private final BufferedImage frame = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
    private Container root;
    private Screen screen;

    public static synchronized Display getPrimary()
    {
        if (primary == null)
        {
            primary = new Display();
        }
        return primary;
    }

    /**
     * Without a root container the frames are kept but not shown.
     */
    public void open(Device device)
    {
        clearFrame();
        root = device.root;
        if (root != null)
        {
            screen = new Screen();
            // Not focusable, so key events keep going to the root container and its remote.
            screen.setFocusable(false);
            screen.setBounds(0, 0, WIDTH, HEIGHT);
            root.add(screen);
            root.validate();
            screen.repaint();
        }
    }

    public void close()
    {
        if (root != null && screen != null)
        {
            root.remove(screen);
            root.repaint();
        }
        screen = null;
        root = null;
        clearFrame();
    }

    /**
     * Called by Canvas.flush(): copies the back buffer into the frame and repaints the screen.
     */
    void show(BufferedImage buffer)
    {
        synchronized (frame)
        {
            clearFrame();
            Graphics g = frame.getGraphics();
            g.drawImage(buffer, 0, 0, null);
            g.dispose();
        }
        Screen s = screen;
        if (s != null)
        {
            s.repaint();
        }
    }

    private void clearFrame()
    {
        synchronized (frame)
        {
            Graphics g = frame.getGraphics();
            g.setColor(Color.BLACK);
            g.fillRect(0, 0, WIDTH, HEIGHT);
            g.dispose();
        }
    }

    /**
     * Paints the frame scaled to its own size, in case a layout of the root container resizes
     * it. update() does not clear first, so flushes do not flicker.
     */
    private final class Screen extends java.awt.Canvas
    {
        public Dimension getPreferredSize()
        {
            return new Dimension(WIDTH, HEIGHT);
        }

        public void update(Graphics g)
        {
            paint(g);
        }

        public void paint(Graphics g)
        {
            synchronized (frame)
            {
                g.drawImage(frame, 0, 0, getWidth(), getHeight(), null);
            }
        }
    }
}
