/*
 * Collects parsed story pages into the xlet's eight-slot array. When the fetch ends, it either
 * loads page 0 and flags the pages as active, or submits a game state message on the xlet's fetch
 * executor.
 */
package com.pelreto.flung;

import com.pelreto.cedp.Log;

import unnamed.GameStateMessage;

final class StoryBookHandler implements FlungListener {

    private final FlungXlet xlet;

    private final FlungXlet pageCallback;

    StoryBookHandler(final FlungXlet xlet, final FlungXlet callback) {
        this.xlet = xlet;
        this.pageCallback = callback;
    }

    @Override
    public final void onReady() {
        synchronized (this) {
            // A new array replaces any earlier one each time a matching storybook starts.
            xlet.pages = new StoryPage[8];
        }
    }

    @Override
    public final void onPageReady(final StoryPage page) {
        StoryPage[] pages = null;
        synchronized (this) { pages = xlet.pages; }
        if (pages != null && page != null) {
            final int id = page.pageIndex;
            // Pages outside 0 to 7 are dropped. A later page with the same index overwrites the
            // earlier one.
            if (id >= 0 && id < 8) {
                page.xlet = pageCallback;
                pages[id] = page;
            }
        }
    }

    @Override
    public final void onFetchDone(final StoryBookFetcher fetcher) {
        Log.msg("ENDED " + fetcher.status);
        if (fetcher.status == 0) {
            StoryPage[] pages = null;
            synchronized (this) { pages = xlet.pages; }
            if (pages != null && pages[0] != null) {
                pages[0].load();
            }
            xlet.pagesActive = true;
            xlet.pageSwitchPending = true;
        } else {
            final GameStateMessage gsm = new GameStateMessage(1,2);
            final MessageSender sender = new MessageSender(xlet, gsm);
            FlungXlet.fetchWork.submit(sender);
        }
    }

}
