/*
 * Closes streams while ignoring null and any IOException from close.
 */
package com.pelreto.flung;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtil {

    private static void closeQuietly(InputStream input) {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * ImageFetcher calls this on its buffer, which may already be null by then.
     */
    public static void closeQuietly(OutputStream output) {
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
        }
    }

    private StreamUtil() { }

}
