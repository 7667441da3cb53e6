/*
 * Downloads one image over HTTP on a daemon worker thread, buffers the whole body in memory,
 * decodes it through the AWT toolkit and waits on a MediaTracker until it loads. open first calls
 * close to stop any earlier worker, then starts a new one. run reports to the listener in a fixed
 * order: onImageReady on success, onImageEnded in every case, then onFetchShutdown through
 * shutdown(true). The listener, connection and stream are shared between the worker and callers of
 * close under the object's lock, and shutdown takes and clears all three in one step.
 */
package com.pelreto.flung;

import com.pelreto.cedp.Log;

import java.awt.Container;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ImageFetcher implements Runnable {

    private static final long TIMEOUT_MS = 15000L;
    private static final int BUFFER_SIZE = 65536;

    /**
     * Public so the listener can mark success. It starts as 1 (pending), and onImageEnded and
     * onFetchShutdown compare it against 0.
     */
    public int status;
    private static int STATUS_OK = 0;
    private static int STATUS_PENDING = 1;

    private String imageUrl;

    private boolean verbose = true;

    private InputStream input;

    private HttpURLConnection connection;

    private ImageFetchListener listener;

    /**
     * Current worker, handed from open to close under the lock.
     */
    private Thread worker;

    public ImageFetcher(final String imageUrl) {
        this.imageUrl = imageUrl;
        this.status = STATUS_PENDING;
    }

    public final void open(final ImageFetchListener handler) {
        Log.msg("ImageFetcher.open");
        try {
            // stop any previous fetch and its worker before starting a new one
            close();
            final Thread t = new Thread(this, "ImageFetcher");
            // A daemon thread, so a stuck download does not keep the JVM alive.
            t.setDaemon(true);
            t.setPriority(Thread.NORM_PRIORITY);
            // The listener and worker are set together under the lock, so run and close see them
            // as a pair.
            synchronized (this) {
                this.listener = handler;
                this.worker = t;
            }
            if (verbose) Log.msg("ImageFetcher: start thread");
            t.start();
        } catch (Exception e) {
            Log.msg(e);
        }
    }

    public final void run() {
        Log.msg(Thread.currentThread().getName() + " running...");
        final MediaTracker tracker = new MediaTracker(new Container());
        ByteArrayOutputStream output = null;
        Image image = null;
        try {
            ImageFetchListener target;
            // Read under the lock. If close has already cleared the listener before the worker
            // gets here, the fetch aborts.
            synchronized (this) { target = this.listener; }
            if (target == null) {
                throw new Exception("FETCH ABORTED: HANDLER IS NULL");
            }
            if (verbose) Log.msg("ImageFetcher: open connection " + imageUrl);
            URL url = new URL(imageUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // The connection and then the stream are published so shutdown from another thread can
            // close them while the request or the read loop is running.
            synchronized (this) {
                this.connection = conn;
            }
            InputStream in = conn.getInputStream();
            synchronized (this) {
                this.input = in;
            }
            // The buffer grows past 65536 bytes as needed, and the whole image is held in memory
            // before decoding.
            output = new ByteArrayOutputStream(BUFFER_SIZE);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            int total = 0;
            if (verbose) Log.msg("ImageFetcher: reading chunks...");
            while ((read = in.read(buffer)) != -1) {
                output.write(buffer, 0, read);
                total += read;
            }
            output.flush();
            byte[] imageData = output.toByteArray();
            if (verbose) Log.msg("ImageFetcher: create image ");
            // close interrupts the worker. This check skips decoding once that has happened and
            // sends control to the catch.
            if (Thread.currentThread().isInterrupted()) throw new Exception("Interrupted detected before createImage");
            image = Toolkit.getDefaultToolkit().createImage(imageData);
            tracker.addImage(image, 0);
            if (verbose) Log.msg("ImageFetcher: tracker waitforid");
            // Waits at most 15000 ms. An image that has not finished loading by then counts as an
            // error.
            tracker.waitForID(0, TIMEOUT_MS);
            if (tracker.isErrorAny() || !tracker.checkID(0)) {
                throw new Exception("IMAGE ERROR");
            }
            // Closed and nulled here so that on success the closeQuietly call in the finally block
            // does nothing.
            output.close();
            output = null;
            System.gc();
            Log.msg("ImageFetcher: read " + total + " bytes");
            notifyReady(image);
        } catch (final Throwable t) {
            if (verbose) Log.msg("ImageFetcher: on exception flush image if not null " + image);
            if (image != null) image.flush();
            Log.msg("XXX " + t.getClass().getName() + " (" + t.getMessage() + ")");
        } finally {
            if (verbose) Log.msg("ImageFetcher: tracker remove image");
            if (image != null) tracker.removeImage(image);

            if (verbose) Log.msg("ImageFetcher: close output");
            StreamUtil.closeQuietly(output);
            // Runs on both success and failure. onImageEnded comes first; then shutdown(true)
            // closes the stream and connection and calls onFetchShutdown, unless close has already
            // cleared the listener.
            notifyEnded();
            shutdown(true);
        }
        Log.msg(Thread.currentThread().getName() + " done.");
    }

    /**
     * Releases resources without the shutdown callback, then interrupts the worker and waits up to
     * 500 ms for it to exit. If the worker is still alive after that, it keeps running on its own.
     */
    public final void close() {
        shutdown(false);
        try {
            Thread t;
            synchronized (this) {
                t = worker;
                worker = null;
            }
            if (t != null && t.isAlive()) {
                if (verbose) Log.msg("ImageFetcher: thread interrupt");
                t.interrupt();
                if (verbose) Log.msg("ImageFetcher: thread join");
                t.join(500L);
            }
        } catch (Exception e) {
            Log.msg(e);
        }
        Log.msg("ImageFetcher.close");
    }

    /**
     * An IOException from the listener is passed up to run, where it counts as a failure. Other
     * exceptions are only logged.
     */
    private void notifyReady(final Image image) throws IOException {
        try {
            ImageFetchListener target;
            synchronized (this) { target = this.listener; }
            if (verbose) Log.msg("ImageFetcher: call handler.ready " + target);
            if (target != null) target.onImageReady(this, image);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            Log.msg(e);
        }
    }

    private void notifyEnded() {
        try {
            ImageFetchListener target;
            synchronized (this) { target = this.listener; }
            if (verbose)  Log.msg("ImageFetcher: call handler.ended " + target);
            if (target != null) target.onImageEnded(this);
        } catch (Exception e) {
            Log.msg(e);
        }
    }

    /**
     * fireCallback is true only when called from run, so close never triggers onFetchShutdown.
     */
    private void shutdown(final boolean fireCallback) {
        try {
            InputStream in = null;
            HttpURLConnection conn = null;
            ImageFetchListener target = null;
            if (verbose) Log.msg("ImageFetcher: shutdown set nulls");
            // Because all three fields are taken and nulled in one locked step, a second call
            // finds nothing to close or notify.
            synchronized(this) {
                in = input;
                conn = connection;
                target = listener;
                input = null;
                connection = null;
                listener = null;
            }
            if (verbose) Log.msg("ImageFetcher: shutdown close input " + in);
            if (in != null) {
                in.close();
            }
            if (verbose) Log.msg("ImageFetcher: shutdown disconnect  " + conn);
            if (conn != null) {
                conn.disconnect();
            }
            if (verbose)  Log.msg("ImageFetched: notify after shutdown");
            if (target != null && fireCallback) target.onFetchShutdown(this);
        } catch (Exception e) {
            Log.msg(e);
        }
    }


}
