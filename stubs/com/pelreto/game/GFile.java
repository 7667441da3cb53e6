// Stand-in for the maker's engine (com.pelreto.game): a small working replacement written from its callers.
package com.pelreto.game;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A file on the disc, named by a path relative to the disc root (system property bluray.vfs.root).
 */
public class GFile {
    private final String path;

    public GFile(String path) {
        this.path = path;
    }

    /**
     * The file's URL: the path resolved against the disc root.
     */
    public URL getURL() throws MalformedURLException {
        return new File(System.getProperty("bluray.vfs.root"), this.path).toURI().toURL();
    }
}
