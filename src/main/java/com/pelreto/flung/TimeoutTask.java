/*
 * Timer task that marks a story page as started when it runs, unless the page index is 7 or
 * higher.
 */
package com.pelreto.flung;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {

    private final StoryPage page;

    TimeoutTask(final StoryPage page) {
        this.page = page;
    }

    public final void run() {
        if (page.pageIndex < 7)
            page.started = true;
    }

}
