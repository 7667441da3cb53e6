package unnamed;

import com.pelreto.cedp.ActionQueue;
import com.pelreto.cedp.Canvas;
import com.pelreto.cedp.Image;
import com.pelreto.game.GScene;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Scene shown while the menu art loads. Its art is a blank placeholder: one flat colour over the
 * whole 1920x1080 frame.
 */
public final class IntroScene extends GScene
{
    private static final Color BACKDROP_COLOR = new Color(0x10, 0x18, 0x28);

    private Image backdrop;
    /**
     * Set when the backdrop must be drawn again; render draws only then, so the still frame is
     * not repainted on every pass of the caller's loop.
     */
    private boolean dirty;

    //********************************************************************************************************

    /**
     * Makes the backdrop here rather than loading it, so the scene can show before any file is
     * read. It is small and drawn scaled to the full frame.
     */
    public final void open() throws IOException
    {
        BufferedImage pixels = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
        Graphics g = pixels.getGraphics();
        g.setColor(BACKDROP_COLOR);
        g.fillRect(0, 0, pixels.getWidth(), pixels.getHeight());
        g.dispose();

        this.backdrop = new Image("intro");
        this.backdrop.open(pixels);
        this.dirty = true;
    }

    public final void show(Canvas canvas)
    {
        this.dirty = true;
        this.render(canvas);
    }

    /**
     * Input is left in the queue; the caller flushes it when the scene ends.
     */
    public final void update(ActionQueue actions) { }

    public final void render(Canvas canvas)
    {
        if (!this.dirty || this.backdrop == null) return;
        canvas.drawDrawable(this.backdrop, 0, 0, 1920, 1080, 1.0F);
        canvas.flush();
        this.dirty = false;
    }

    public final void close()
    {
        if (this.backdrop != null) this.backdrop.close();
        this.backdrop = null;
    }
}
