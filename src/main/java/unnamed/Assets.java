package unnamed;

import com.pelreto.cedp.Log;

/**
 * Loads image assets in the background: add() queues them on an ImageQueue, start() runs one
 * thread that loads them in the order they were queued. An asset leaves the queue once its load
 * has ended, loaded or not, so an empty queue means every asset has been tried.
 */
final class Assets implements Runnable {
    private final ImageQueue queue = new ImageQueue(this);
    private Thread thread;
    private volatile boolean stopRequested = false;

    final void add(ImageAsset asset) {
        this.queue.push(asset);
    }

    /**
     * Starts the loading thread at the given priority. It is a daemon, so a load that hangs does
     * not keep the VM alive.
     */
    final void start(int priority) {
        Thread t = new Thread(this, "Assets");
        t.setDaemon(true);
        t.setPriority(priority);
        synchronized (this) {
            this.thread = t;
        }
        t.start();
    }

    /**
     * True when nothing is queued: every asset added has been tried.
     */
    final boolean isEmpty() {
        return this.queue.isEmpty();
    }

    public final void run() {
        Log.msg(Thread.currentThread().getName() + " running...");
        ImageAsset asset;
        // peek leaves the asset queued while it loads; it is pulled only when the load has ended.
        while (!this.stopRequested && (asset = this.queue.peek()) != null) {
            try {
                asset.load();
            } catch (Throwable e) {
                // A file that can't be had leaves its image empty; loading goes on with the next.
                Log.msg("WARNING: " + asset + " not loaded");
                Log.msg(e);
            }
            this.queue.pull(asset);
        }
        Log.msg(Thread.currentThread().getName() + " done.");
    }

    /**
     * Stops the thread after its current load, shuts down every asset still queued and waits up
     * to 500 ms for the thread to end.
     */
    final void close() {
        this.stopRequested = true;
        this.queue.clear();
        Thread t;
        synchronized (this) {
            t = this.thread;
            this.thread = null;
        }
        try {
            if (t != null && t.isAlive()) t.join(500);
        } catch (InterruptedException e) {
            Log.msg(e);
        }
    }
}
