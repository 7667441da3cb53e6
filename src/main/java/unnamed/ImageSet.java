package unnamed;

import com.pelreto.cedp.Image;
import com.pelreto.cedp.Log;

/**
 * The seven menu images of the book. The images exist from construction, named after their files,
 * so a font can find its map by name before any pixels are loaded; startLoading() fills them in
 * the background from the asset folder given to setBasePath().
 */
public final class ImageSet {
    public final Image menuImage1 = new Image("menu1.png");
    public final Image menuImage2 = new Image("menu2.png");
    public final Image menuImage3 = new Image("menu3.png");
    public final Image menuImage4 = new Image("menu4.png");
    public final Image menuImage5 = new Image("menu5.png");
    public final Image menuImage6 = new Image("menu6.png");
    public final Image menuImage7 = new Image("menu7.png");

    private final Assets assets = new Assets();
    private String basePath = "";
    /**
     * Set once startLoading has queued the images, so isLoaded is false before that.
     */
    private volatile boolean started = false;

    public ImageSet() {
    }

    /**
     * The asset folder, an absolute path with a trailing separator.
     */
    public final void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    /**
     * Queues the seven files and starts loading them on a thread of the given priority.
     */
    public final void startLoading(int priority) {
        Image[] images = this.getImages();
        for (int i = 0; i < images.length; i++) {
            this.assets.add(new ImageAsset(images[i], this.basePath + images[i].name));
        }
        this.started = true;
        Log.msg("ImageSet.startLoading " + this.basePath);
        this.assets.start(priority);
    }

    /**
     * True once every file has been tried. A file that could not be read leaves its image empty
     * (it draws nothing) rather than keeping the caller waiting for ever.
     */
    public final boolean isLoaded() {
        return this.started && this.assets.isEmpty();
    }

    /**
     * Stops loading and lets go of the pixels of all seven images.
     */
    public final void release() {
        this.assets.close();
        Image[] images = this.getImages();
        for (int i = 0; i < images.length; i++) {
            images[i].close();
        }
        Log.msg("ImageSet.release");
    }

    private Image[] getImages() {
        return new Image[] { this.menuImage1, this.menuImage2, this.menuImage3, this.menuImage4,
                             this.menuImage5, this.menuImage6, this.menuImage7 };
    }
}
