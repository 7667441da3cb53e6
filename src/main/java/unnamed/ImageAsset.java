package unnamed;

import com.pelreto.cedp.Image;
import com.pelreto.cedp.Log;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * One image file to load: load() reads it and hands the pixels to its cedp Image. Assets are equal
 * when their names are, so ImageQueue keeps one of each.
 */
final class ImageAsset {
    private final String name;
    private final String path;
    private final Image image;
    /**
     * Set by shutdown(); a load that ends afterwards keeps its pixels out of the image.
     */
    private boolean stopped = false;

    /**
     * The asset is named after its image, and path is the file to read.
     */
    ImageAsset(Image image, String path) {
        this.name = image.name;
        this.path = path;
        this.image = image;
    }

    /**
     * Reads the file on the caller's thread. The read happens outside the lock, so shutdown() is
     * never kept waiting on the disc.
     */
    final void load() throws IOException {
        synchronized (this) {
            if (this.stopped) return;
        }
        long startTime = System.currentTimeMillis();
        BufferedImage pixels = ImageIO.read(new File(this.path));
        // ImageIO answers null, not an exception, for a file it has no reader for.
        if (pixels == null) throw new IOException("no image in " + this.path);
        synchronized (this) {
            if (this.stopped) return;
            this.image.open(pixels);
        }
        Log.msg(this + " loaded " + pixels.getWidth() + "x" + pixels.getHeight() + " in "
                + (System.currentTimeMillis() - startTime) + "ms");
    }

    /**
     * Stops the asset: a load not yet done is dropped. With release true the image's pixels are
     * let go as well, also those of a load that has finished.
     */
    final void shutdown(boolean release) {
        synchronized (this) {
            this.stopped = true;
            if (release) this.image.close();
        }
    }

    public final boolean equals(Object candidate) {
        if (candidate instanceof ImageAsset) {
            return this.name.equals(((ImageAsset) candidate).name);
        }
        return false;
    }

    public final int hashCode() {
        return this.name.hashCode();
    }

    public final String toString() {
        return "I" + this.name;
    }
}
