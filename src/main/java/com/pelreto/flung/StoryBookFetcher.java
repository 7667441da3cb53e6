/*
 * Downloads a storybook XML document and pull-parses it. Pages of the storybook whose id matches
 * the expected id become StoryPage objects passed to a listener. open parses on the calling thread
 * and always ends with onFetchDone; status is 0 only if parsing completed without error. The
 * matching storybook's start tag first yields a title page at index 0 and an empty page at index
 * 7, before its own page elements. Parsing stops at the matching end tag, so content after it is
 * never read.
 */
package com.pelreto.flung;

import com.pelreto.cedp.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

import unnamed.AudioTrack;

public final class StoryBookFetcher {

    public int status;
    private static int STATUS_OK = 0;
    private static int STATUS_PENDING = 1;

    private String url;
    private String basePath;

    private String title;
    private String storyTitle;

    /**
     * expectedId is fixed at construction. currentId holds the id of the storybook being read, so
     * page tags are kept only while the two match.
     */
    private int expectedId;
    private int currentId;
    private int pageIndex;

    /**
     * Set at the matching storybook's end tag. The parse loop checks it before reading the next
     * event.
     */
    private boolean finished;

    private FlungListener listener;

    public StoryBookFetcher(final String url, final String basePath, final int id) {
        this.url = url;
        this.basePath = basePath;
        expectedId = id;
        finished = false;
        status = STATUS_PENDING;
    }

    final void open(final FlungListener listener) throws IOException {
        Log.msg("StoryBookFetcher.open");
        InputStream input = null;
        try {
            synchronized (this) {
                this.listener = listener;
            }

            Log.msg("StoryBookFetcher.open url");
            final URL docUrl = new URL(url);
            Log.msg("StoryBookFetcher.open url open");
            input = docUrl.openStream();
            Log.msg("StoryBookFetcher.open parse");
            parse(input);
            status = STATUS_OK;
        } catch (final Exception e) {
            Log.msg("StoryBookFetcher.open exception");
            // Any failure, including a parse error, becomes an IOException that carries only the
            // message, and status stays 1.
            throw new IOException(e.getMessage());
        } finally {
            if (input != null) try { input.close(); } catch (final IOException e) { }
            // Runs after the stream is closed, on both success and failure, so the listener always
            // gets onFetchDone and can read status.
            notifyEnded();
        }
    }

    private void parse(final InputStream input) throws IOException {

        final long startTime = System.currentTimeMillis();

        final KXmlParser parser = new KXmlParser();
        InputStreamReader reader = null;
        String tag;
        Log.heap("before parse storybook", 0);
        try {
            reader = new InputStreamReader(input, "UTF-8");
            parser.setInput(reader);
            int type;
            while (!finished && (type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        // Tag names are lowercased, so STORYBOOK and Page also match.
                        tag = parser.getName().toLowerCase();
                        if ("storybook".equals(tag)) onStoryBookStart(parser);
                        if ("page".equals(tag)) onPageStart(parser);
                        break;
                    case XmlPullParser.END_TAG:
                        tag = parser.getName().toLowerCase();
                        if ("storybook".equals(tag)) onStoryBookEnd();
                        if ("page".equals(tag)) noop();
                        break;
                    default:
                        break;
                }
            }
            Log.heap("after parse storybook", 0);
            Log.msg("parse storybook: " + (System.currentTimeMillis() - startTime) + "ms");
        } catch (final Exception e) {
            Log.msg(e);
            throw new IOException(e.getMessage());
        } finally {
            if (reader != null) try { reader.close(); } catch (final IOException e) { }
        }
    }

    private void onStoryBookStart(final KXmlParser parser) throws Exception {
        title = parser.getAttributeValue(null, "title");
        // A missing or non-numeric id throws here, which aborts the whole parse.
        currentId = Integer.valueOf(parser.getAttributeValue(null, "id")).intValue();
        Log.msg("##### Start currentparsingstorybooktitle " + title + " currentparsingstorybookid " + currentId + " expect " + expectedId);
        if (currentId == expectedId) {
            storyTitle = title;
            notifyStart();
            // Page 0 carries only the storybook title as its text. Page 7 has no content at all.
            StoryPage page = new StoryPage();
            page.pageIndex = 0;
            page.imageUrl = null;
            page.audioTrack = null;
            page.caption = null;
            page.image = null;
            page.text = storyTitle;
            notifyPage(page);
            page = new StoryPage();
            page.pageIndex = 7;
            page.imageUrl = null;
            page.audioTrack = null;
            page.caption = null;
            page.image = null;
            page.text = null;
            notifyPage(page);
        }
    }

    private void onStoryBookEnd() throws Exception {
        Log.msg("##### End currentparsingstorybookid " + currentId);
        if (currentId == expectedId) {
            finished = true;
        }
    }

    private void onPageStart(final KXmlParser parser) throws Exception {
        if (currentId == expectedId) {
            final StoryPage page = new StoryPage();
            // The page id becomes the page index directly, and StoryBookHandler keeps only indexes
            // 0 to 7. A page with no image attribute throws below and fails the parse.
            page.pageIndex = Integer.valueOf(parser.getAttributeValue(null, "id")).intValue();
            String imageValue = parser.getAttributeValue(null, "image");
            // A slash is inserted only when the value lacks one. For example, base /book with
            // p1.png gives /book/p1.png, and /p1.png gives the same result.
            page.imageUrl = basePath + (imageValue.startsWith("/") ? "" : "/") + imageValue;
            String audioValue = parser.getAttributeValue(null, "audio");
            if (audioValue != null) {
                if (audioValue.endsWith(".wav")) {
                    // A .wav name is swapped for .bdmv, so p1.wav becomes p1.bdmv. Other names are
                    // kept unchanged.
                    audioValue = audioValue.substring(0,audioValue.length() - 4) + ".bdmv";
                }
                // The track is named by the page index as a string.
                page.audioTrack = new AudioTrack("" + page.pageIndex, basePath + (audioValue.startsWith("/") ? "" : "/") + audioValue);
            } else {
                page.audioTrack = null;
            }
            page.caption = parser.getAttributeValue(null, "caption");
            page.image = null;
            page.text = null;
            notifyPage(page);
        }
    }

    /**
     * The end of a page tag needs no action.
     */
    private static void noop() throws Exception {  }

    private void notifyStart() {
        try {
            FlungListener target;
            synchronized (this) { target = this.listener; }
            Log.msg("StoryBookFetcher: call handler.start " + target);
            if (target != null) target.onReady();
        } catch (final Exception e) {
            Log.msg(e);
        }
    }

    /**
     * The listener is read under the lock. Any exception from it is logged, and parsing continues
     * with the next page.
     */
    private void notifyPage(final StoryPage page) {
        try {
            FlungListener target;
            synchronized (this) { target = this.listener; }
            Log.msg("StoryBookFetcher: call handler.ready " + target);
            if (target != null) target.onPageReady(page);
            Log.msg(page.toString());
        } catch (final Exception e) {
            Log.msg(e);
        }
    }

    private void notifyEnded() {
        try {
            FlungListener target;
            synchronized (this) { target = this.listener; }
            Log.msg("StoryBookFetcher: call handler.ended " + target);
            if (target != null) target.onFetchDone(this);
        } catch (final Exception e) {
            Log.msg(e);
        }
    }

}
