/*
 * Runs StoryBookFetcher against storybook XML written to a temporary file and records what it
 * reports through a FlungListener: the pages in the order they arrive, how often onReady fires,
 * and the fetcher's status when onFetchDone is called. One case checks that a book is chosen by id
 * and how page image and audio paths resolve against a base URL. The other checks a file that does
 * not exist.
 */
package com.pelreto.flung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StoryBookFetcherTest {
    private static final String BASE = "http://localhost:8080/story";

    @Rule public final TemporaryFolder tmp = new TemporaryFolder();

    private final List<StoryPage> pages = new ArrayList<StoryPage>();
    private int readyCalls;
    /**
     * Starts at -2 so a test can tell that onFetchDone was never called; the tests expect 0 after
     * a good fetch and 1 after a missing file.
     */
    private int statusAtDone = -2;

    private final FlungListener listener = new FlungListener() {
        public void onReady() { readyCalls++; }
        public void onFetchDone(StoryBookFetcher fetcher) { statusAtDone = fetcher.status; }
        public void onPageReady(StoryPage page) { pages.add(page); }
    };

    @Test
    public void reportsThePagesOfTheStoryBookWithTheGivenId() throws Exception {
        File xml = tmp.newFile("story.xml");
        Files.write(xml.toPath(), ("<books>"
                + "<storybook id=\"1\" title=\"Other\"><page id=\"1\" image=\"o1.png\" audio=\"o1.wav\"/></storybook>"
                + "<storybook id=\"2\" title=\"The Fox\">"
                + "<page id=\"1\" image=\"p1.png\" audio=\"s1.wav\" caption=\"One\"/>"
                + "<page id=\"2\" image=\"/p2.png\" audio=\"/s2.mp3\"/>"
                + "<page id=\"3\" image=\"p3.png\"/>"
                + "</storybook></books>").getBytes(StandardCharsets.UTF_8));

        // The last argument 2 matches storybook id="2", and the page of book 1 is not among the
        // five reported.
        StoryBookFetcher fetcher = new StoryBookFetcher(xml.toURI().toURL().toString(), BASE, 2);
        fetcher.open(listener);

        assertEquals(1, readyCalls);
        assertEquals(0, statusAtDone);
        assertEquals(5, pages.size());
        // Two pages come before the XML's own pages: index 0 carries the book title as its text,
        // then index 7 has no image.
        assertEquals(0, pages.get(0).pageIndex);
        assertEquals("The Fox", pages.get(0).text);
        assertEquals(7, pages.get(1).pageIndex);
        assertNull(pages.get(1).imageUrl);
        // A relative name and one with a leading slash both resolve to BASE plus a single slash;
        // s1.wav is expected back as s1.bdmv, while s2.mp3 keeps its extension.
        assertPage(pages.get(2), 1, BASE + "/p1.png", BASE + "/s1.bdmv");
        assertEquals("One", pages.get(2).caption);
        assertPage(pages.get(3), 2, BASE + "/p2.png", BASE + "/s2.mp3");
        // Page 3 names no audio, so it has no audio track.
        assertPage(pages.get(4), 3, BASE + "/p3.png", null);
    }

    @Test
    public void missingFileEndsTheFetchWhilePendingAndThrows() throws Exception {
        String url = new File(tmp.getRoot(), "none.xml").toURI().toURL().toString();
        try {
            // open() must throw and still call onFetchDone before it does, which is why the status
            // is checked after the catch.
            new StoryBookFetcher(url, BASE, 1).open(listener);
            fail("IOException expected");
        } catch (IOException expected) {
        }
        assertEquals(1, statusAtDone);
        assertEquals(0, readyCalls);
    }

    /**
     * Checks the index, the image URL and the audio, where the track's toString() is T followed by
     * the page index.
     */
    private static void assertPage(StoryPage page, int index, String image, String audio) throws Exception {
        assertEquals(index, page.pageIndex);
        assertEquals(image, page.imageUrl);
        if (audio == null) {
            assertNull(page.audioTrack);
            return;
        }
        assertEquals("T" + index, page.audioTrack.toString());
        // AudioTrack offers no getter for its url.
        Field url = page.audioTrack.getClass().getDeclaredField("mediaUrl");
        url.setAccessible(true);
        assertEquals(audio, url.get(page.audioTrack));
    }
}
