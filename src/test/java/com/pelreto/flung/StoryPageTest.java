package com.pelreto.flung;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryPageTest {
    @Test
    public void pageWithAnEmptyImageUrlCountsAsLoaded() {
        StoryPage page = new StoryPage();
        page.xlet = new FlungXlet();
        page.imageUrl = "";
        page.load();
        assertTrue(page.imageLoaded && page.audioLoaded);
        // Drops the state-1 sender that onSuccess queued; its xlet was never started.
        FlungXlet.fetchWork.close();
    }
}
