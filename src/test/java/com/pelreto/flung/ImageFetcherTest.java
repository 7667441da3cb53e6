/*
 * Checks that opening an ImageFetcher a second time while its first fetch is still waiting on the
 * server stops that first fetch. An HttpServer holds each request until the test releases it.
 * After both requests have reached the server, the first is answered before the second. Only the
 * second listener may see an image (20 pixels wide) and a shutdown, and the first listener may see
 * none.
 */
package com.pelreto.flung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageFetcherTest {
    /** Records what the fetcher reports: the width of each image made ready, and the shutdown. */
    static final class Recorder implements ImageFetchListener {
        /**
         * Widths of the images reported ready, in the order they were reported.
         */
        final List<Integer> ready = new ArrayList<Integer>();
        final CountDownLatch shutdown = new CountDownLatch(1);

        public void onImageReady(ImageFetcher fetcher, Image image) { ready.add(image.getWidth(null)); }
        public void onImageEnded(ImageFetcher fetcher) { }
        public void onFetchShutdown(ImageFetcher fetcher) { shutdown.countDown(); }
    }

    /**
     * The n-th request is answered, with an image n * 10 pixels wide, only once release[n - 1] is
     * counted down.
     */
    @Test
    public void openingAgainStopsTheFetchUnderWayAndReportsOnlyTheNewOne() throws Exception {
        // One latch per request: release[0] holds the first answer and release[1] the second.
        final CountDownLatch[] release = { new CountDownLatch(1), new CountDownLatch(1) };
        // requested gets one permit as each request reaches the server, and requests numbers the
        // requests from 1.
        final Semaphore requested = new Semaphore(0);
        final AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free loopback port, which is read back from getAddress
        // below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A pool lets both handlers block at once, because without an executor every request would
        // be handled on the one thread that start() creates.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                int n = requests.incrementAndGet();
                requested.release();
                try {
                    // After 10 s the answer is sent even if the latch was never counted down, so a
                    // stuck test still ends.
                    release[n - 1].await(10, TimeUnit.SECONDS);
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    // The first answer is 10 pixels wide and the second 20, so a width in ready
                    // shows which request it came from.
                    ImageIO.write(new BufferedImage(n * 10, 8, BufferedImage.TYPE_INT_RGB), "png", png);
                    exchange.sendResponseHeaders(200, png.size());
                    exchange.getResponseBody().write(png.toByteArray());
                } catch (Exception gone) {
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        try {
            ImageFetcher fetcher = new ImageFetcher("http://localhost:" + server.getAddress().getPort() + "/page.png");
            Recorder first = new Recorder();
            Recorder second = new Recorder();
            fetcher.open(first);
            // The second open waits until the first request is on the server, so it lands while
            // that fetch is still under way.
            assertTrue(requested.tryAcquire(5, TimeUnit.SECONDS));
            fetcher.open(second);
            assertTrue(requested.tryAcquire(5, TimeUnit.SECONDS));
            // Had the first worker lived on, it would report its image now.
            release[0].countDown();
            // Gives a first worker, if it were still running, a full second to report before the
            // second answer is released.
            Thread.sleep(1000);
            release[1].countDown();

            assertTrue(second.shutdown.await(10, TimeUnit.SECONDS));
            // Exactly one image, the 20-pixel one, must reach the second listener.
            assertEquals(Arrays.asList(20), second.ready);
            assertTrue(first.ready.isEmpty());
        } finally {
            // Stops the server at once, whether or not the test passed.
            server.stop(0);
        }
    }
}
