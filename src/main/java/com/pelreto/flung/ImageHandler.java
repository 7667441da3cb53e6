/*
 * Handles an image fetcher's callbacks for one story page. On success it wraps the decoded image;
 * when the fetch ends it reports the outcome to the page's callback; after shutdown it opens the
 * page's audio track if the fetch succeeded.
 */
package com.pelreto.flung;

import com.pelreto.cedp.Log;

import java.awt.Image;
import java.io.IOException;

final class ImageHandler implements ImageFetchListener {

    private final StoryPage page;

    ImageHandler(final StoryPage page) {
        this.page = page;
    }

    @Override
    public final void onImageReady(final ImageFetcher fetcher, final Image awt) throws IOException {
        try {
            Log.msg("IMAGE READY: " + awt.getWidth(null) + "x" + awt.getHeight(null));
            com.pelreto.cedp.Image img = new com.pelreto.cedp.Image("FlungImage:" + page.pageIndex);
            img.open(awt);
            page.image = img;
            page.imageLoaded = true;
            // Setting status to 0 is what makes onImageEnded and onFetchShutdown treat the fetch
            // as successful.
            fetcher.status = 0;
        } catch (IOException e) {
            Log.msg(e);
            throw e;
        } catch (Exception e) {
            Log.msg(e);
        }
    }

    @Override
    public final void onImageEnded(final ImageFetcher fetcher) {
        Log.msg("IMAGE ENDED");
        // run calls this before shutdown, so the callback hears success or failure before the
        // audio track is opened.
        if (page.xlet != null) {
            if (fetcher.status == 0) {
                Log.msg("IMAGE ENDED Fetched OK...");
                page.xlet.onSuccess();
            } else {
                Log.msg("IMAGE ENDED Fetched fail...");
                page.xlet.onFailure();
            }
        }
    }

    @Override
    public final void onFetchShutdown(final ImageFetcher fetcher) {
        Log.msg("IMAGE ENDED AFTER SHUTDOWN");
        if (fetcher.status == 0) {
            if (page.audioTrack != null) {
                final AudioEventListener listener = new AudioEventListener(page);
                try {
                    page.audioTrack.open(listener);
                } catch (IllegalStateException e) {
                    Log.msg("Audio Track IllegalStateException " + e.getMessage());
                }
            }
            else {
                // With no track, the page is marked audio-loaded at once, with nothing to play.
                page.audioTrack = null;
                page.audioLoaded = true;
            }
        }
    }

}
