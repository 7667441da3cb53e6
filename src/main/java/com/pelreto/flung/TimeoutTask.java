package com.pelreto.flung;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {

    private final StoryPage state;

    TimeoutTask(final StoryPage state) {
        this.state = state;
    }

    /**
     * Same rule as audio finish or error: pages before index 7 are marked started.
     */
    public final void run() {
        if (state.pageIndex < 7)
            state.started = true;
    }

}
