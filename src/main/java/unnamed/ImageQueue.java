/*
 * Keeps a first-in, first-out list of ImageAsset objects with no duplicates, guarded by the list's
 * own monitor. push appends only values that contains does not already find, peek returns the head
 * without removing it, pull removes a given value from any position, and clear shuts every queued
 * asset down before emptying the list. size mirrors the list length after each change, so isEmpty
 * can read it without taking the lock.
 */
package unnamed;

import com.pelreto.x.DBG;

import java.util.Iterator;
import java.util.LinkedList;

final class ImageQueue {
    private LinkedList items = new LinkedList();
    /**
     * Volatile, and written only inside the lock right after a change, so readers of isEmpty see
     * the latest count without synchronizing.
     */
    private volatile int size = 0;
    private Assets assets;

    ImageQueue(Assets assets) {
    }


    final boolean isEmpty() {
        return this.size == 0;
    }

    final void push(ImageAsset value) {
        boolean pushed = false;
        synchronized (this.items) {
            // contains and remove compare by equals, so the duplicate check follows ImageAsset's
            // equality.
            if (!this.items.contains(value)) {
                this.items.addLast(value);
                this.size = this.items.size();
                pushed = true;
            } else {
                DBG.msg("WARNING: XImage already on XQueue: " + value);
            }
        }
        // Logging happens after the lock is released, so the message does not delay other threads.
        if (pushed) DBG.msg("Assets.XQueue.push " + value);
    }

    /**
     * Returns null on an empty queue; the head stays in place until pull removes it.
     */
    final ImageAsset peek() {
        ImageAsset object = null;
        synchronized (this.items) {
            if (!this.items.isEmpty()) {
                object = (ImageAsset) this.items.getFirst();
            }
        }
        return object;
    }

    final void pull(ImageAsset value) {
        // A null value is ignored.
        if (value == null) return;
        boolean pulled = false;
        synchronized (this.items) {
            if (this.items.contains(value)) {
                this.items.remove(value);
                this.size = this.items.size();
                pulled = true;
            }
        }
        if (pulled) DBG.msg("Assets.XQueue.pull " + value);
    }

    /**
     * Each asset's shutdown(true) runs while the lock is held, so push and pull from other threads
     * wait until clearing is finished.
     */
    final void clear() {
        synchronized (this.items) {
            if (!this.items.isEmpty()) {
                Iterator iterator = this.items.iterator();
                while (iterator.hasNext()) {
                    Object object = null;
                    if ((object = iterator.next()) instanceof ImageAsset) {
                        ((ImageAsset) object).shutdown(true);
                    }
                }
            }
            this.items.clear();
            this.size = this.items.size();
        }
    }
}
