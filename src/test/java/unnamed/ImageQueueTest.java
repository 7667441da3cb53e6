/*
 * Checks ImageQueue's pull order, its dropping of repeated names and what clear() does to queued
 * ImageAssets. Each asset points into a folder that does not exist, so a live asset's load()
 * throws IOException, while one that loads without error shows it was shut down.
 */
package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelreto.cedp.Image;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

public class ImageQueueTest {
    private static ImageAsset asset(String name) {
        return new ImageAsset(new Image(name), new File("no-such-folder", name).getPath());
    }

    @Test
    public void pullsInPushOrderAndQueuesANameOnce() {
        ImageQueue queue = new ImageQueue(null);
        ImageAsset a = asset("a.png");
        ImageAsset b = asset("b.png");
        queue.push(a);
        queue.push(b);
        // This third push repeats the name a.png and is ignored, and pulling x.png, which was
        // never queued, changes nothing; after a and b are pulled the queue is empty.
        queue.push(asset("a.png"));
        queue.pull(asset("x.png"));

        assertSame(a, queue.peek());
        queue.pull(a);
        assertSame(b, queue.peek());
        queue.pull(b);
        assertNull(queue.peek());
        assertTrue(queue.isEmpty());
    }

    @Test
    public void clearShutsDownEveryQueuedAssetAndEmptiesTheQueue() throws IOException {
        ImageQueue queue = new ImageQueue(null);
        ImageAsset a = asset("a.png");
        ImageAsset b = asset("b.png");
        queue.push(a);
        queue.push(b);

        queue.clear();

        assertTrue(queue.isEmpty());
        assertNull(queue.peek());
        try {
            asset("c.png").load();
            fail("a live asset reads its missing file");
        } catch (IOException expected) {
        }
        // A shut-down asset reads nothing, so its missing file raises nothing.
        a.load();
        b.load();
    }
}
