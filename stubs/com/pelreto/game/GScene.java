// Stand-in for the maker's engine (com.pelreto.game): a small working replacement written from its callers.
package com.pelreto.game;

import com.pelreto.cedp.ActionQueue;
import com.pelreto.cedp.Canvas;

import java.io.IOException;

/**
 * Base of a scene: every step does nothing until a subclass overrides it.
 */
public abstract class GScene {

    public void open() throws IOException {
    }

    public void close() {
    }

    /**
     * Reads the input waiting in the queue.
     */
    public void update(ActionQueue actions) {
    }

    /**
     * Draws the scene for the first time.
     */
    public void show(Canvas canvas) {
    }

    /**
     * Draws the scene again, once per pass of the caller's loop.
     */
    public void render(Canvas canvas) {
    }
}
