/*
 * Callbacks an image fetcher makes when its image decodes, when its run ends, and after it shuts
 * down.
 */
package com.pelreto.flung;

import java.awt.Image;
import java.io.IOException;

public interface ImageFetchListener {

    void onImageReady(ImageFetcher imageFetcher, Image image) throws IOException;

    void onImageEnded(ImageFetcher imageFetcher);

    void onFetchShutdown(ImageFetcher imageFetcher);

}
