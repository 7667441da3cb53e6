/*
 * Calls AudioEventListener by hand with each audio status code and checks the flags it leaves on a
 * StoryPage. status() wraps the page in a new listener for each call and passes the page's own
 * track, so calls share nothing. Only the failure test opens a real track, on a WAV file under the
 * disc folder, and it waits for that track's prefetch before sending code 3.
 */
package com.pelreto.flung;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import unnamed.AudioTrack;
import unnamed.TrackListener;

public class AudioEventListenerTest {
    /**
     * Gets one permit for each status 1 (prefetched) that readiness hears, and openUntilReady
     * takes one permit for each open.
     */
    private final Semaphore ready = new Semaphore(0);
    private final TrackListener readiness = new TrackListener() {
        public void onAudioStatus(AudioTrack track, int status) { if (status == 1) ready.release(); }
    };

    private static StoryPage page(int index) {
        StoryPage page = new StoryPage();
        page.pageIndex = index;
        // These tracks are built but never opened, so the clip they name is never read.
        page.audioTrack = new AudioTrack("" + index, "file:/no/such/clip.wav");
        return page;
    }

    private static void status(StoryPage page, int code) {
        new AudioEventListener(page).onAudioStatus(page.audioTrack, code);
    }

    @Test
    public void readyMarksTheAudioLoaded() {
        StoryPage page = page(3);
        status(page, 1);
        assertTrue(page.audioLoaded);
        assertFalse(page.started);
    }

    @Test
    public void finishedAndErrorStartOnlyThePagesBeforeTheClosingOne() {
        // Codes 2 (end of media) and -1 (controller error) must act alike: the page with index 6
        // is started, the page with index 7 is not, and neither is marked as having its audio
        // loaded.
        for (int code : new int[] { 2, -1 }) {
            StoryPage page = page(6);
            StoryPage closing = page(7);
            status(page, code);
            status(closing, code);
            assertTrue("code " + code, page.started);
            assertFalse("code " + code, closing.started);
            assertFalse("code " + code, page.audioLoaded);
        }
    }

    @Test
    public void failClosesAndDropsTheTrackAndCountsTheAudioLoaded() throws Exception {
        StoryPage page = page(2);
        page.xlet = new FlungXlet();
        AudioTrack track = page.audioTrack = new AudioTrack("2",
                new File("src/main/disc/BDMV/PLAYLIST/00000.wav").toURI().toURL().toString());
        openUntilReady(track);

        // Code 3 (player could not be created) must take the track off the page and still count
        // its audio as loaded, so the page does not wait for it.
        status(page, 3);

        assertNull(page.audioTrack);
        assertTrue(page.audioLoaded);
        openUntilReady(track); // would throw had the track kept its player
        track.close();
        // Drops the state-2 sender that onFailure queued; its xlet was never started.
        FlungXlet.fetchWork.close();
    }

    /** Waits for the prefetch, so the track holds a player and JMF is not closed mid-configure. */
    private void openUntilReady(AudioTrack track) throws InterruptedException {
        track.open(readiness);
        assertTrue(ready.tryAcquire(10, TimeUnit.SECONDS));
    }

    @Test
    public void unknownCodeChangesNothing() {
        StoryPage page = page(3);
        AudioTrack track = page.audioTrack;
        // 0 is none of the listed codes, so the page must keep its track and leave both flags
        // false.
        status(page, 0);
        assertFalse(page.audioLoaded || page.started);
        assertSame(track, page.audioTrack);
    }
}
