/*
 * Reacts to status codes from one story page's audio track by setting that page's flags. A failed
 * fetch also reports failure to the page's callback and drops the track.
 */
package com.pelreto.flung;

import com.pelreto.cedp.Log;

import unnamed.AudioTrack;
import unnamed.TrackListener;

final class AudioEventListener implements TrackListener {

    private final StoryPage page;

    AudioEventListener(final StoryPage page) {
        this.page = page;
    }

    @Override
    public final void onAudioStatus(final AudioTrack track, final int status) {
        try {
            // Error (-1) and finished (2) mark the page started only when its index is below 7.
            // Ready (1) marks the audio loaded. Other codes are ignored.
            switch (status) {
                case -1:
                    Log.msg(track + " ERROR");
                    if (page.pageIndex < 7)
                        page.started = true;
                    break;
                case 1:
                    Log.msg(track + " READY");
                    page.audioLoaded = true;
                    break;
                case 2:
                    Log.msg(track + " FINISHED");
                    if (page.pageIndex < 7)
                        page.started = true;
                    break;
                case 3:
                    Log.msg(track + " FAIL");
                    Log.msg("Audio Fetched fail...");
                    // Fail (3) closes and nulls the track, then still sets audioLoaded, so the
                    // flag is true even though no audio remains.
                    page.xlet.onFailure();
                    track.close();
                    page.audioTrack = null;
                    page.audioLoaded = true;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.msg(e);
        }
    }

}
