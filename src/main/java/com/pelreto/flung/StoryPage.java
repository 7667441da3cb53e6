/*
 * Holds one storybook page's content (caption, text, image url, audio track) and drives its
 * loading, playback and teardown. load either starts an asynchronous image fetch, with an
 * ImageHandler bound to this page as the callback, or calls the xlet's onSuccess straight away
 * when there is no url. loadAudio opens the track with an AudioEventListener, and startTimer
 * schedules a one-shot TimeoutTask for low-index pages that have no track. reset closes every
 * resource and clears the flags and the xlet, so the page can be set up and loaded again.
 */
package com.pelreto.flung;

import com.pelreto.cedp.Image;
import com.pelreto.cedp.Log;
import unnamed.AudioTrack;

import java.util.Timer;

public final class StoryPage {
    /**
     * Public state flags. load's no-url branch sets both loaded flags, loadAudio sets audioLoaded
     * when there is no track, and reset returns all four to false.
     */
    public boolean audioLoaded =
            false,
            pending =
            false,
            started =
            false;
    public FlungXlet xlet;
    public String caption;
    public Image image;
    /**
     * Kept so that reset can close a fetch that is still running.
     */
    private ImageFetcher imageFetcher;
    public AudioTrack audioTrack;       // audio track
    /**
     * Stays null until startTimer schedules a task, so reset only cancels a timer that exists.
     */
    private Timer timer = null;
    public String text;
    public int pageIndex;
    public boolean imageLoaded = false;
    public String imageUrl;

    public StoryPage() {
    }


    /**
     * load a storyboard page image from remote; without an image url the page counts as loaded.
     */
    public final void load() {
        Log.msg("##### Loading Page : " + this.toString());
        // A null or empty url marks image and audio as loaded and reports success at once.
        if (imageUrl != null && imageUrl.length() > 0) {
            // xlet must be set before load is called, because the no-url branch calls onSuccess on
            // it; reset clears xlet, so a reset page needs it assigned again.
            Log.msg("##### Load Image...");
            imageFetcher = new ImageFetcher(imageUrl);
            ImageHandler handler = new ImageHandler(this);
            imageFetcher.open(handler);
        } else {
            this.imageLoaded = true;
            this.audioLoaded = true;
            xlet.onSuccess();
        }
    }


    /**
     * AudioTrack.open throws IllegalStateException when the track already holds a player, for
     * example on a second call without close. The exception is logged and audioLoaded is left
     * unchanged. Without a track, audio counts as loaded at once.
     */
    public final void loadAudio() {
        if (audioTrack != null) {
            AudioEventListener audioEventListener = new AudioEventListener(this);
            try {
                audioTrack.open(audioEventListener);
            } catch (IllegalStateException e) {
                Log.msg("Audio Track IllegalStateException " + e.getMessage());
            }
        } else {
            audioTrack = null;
            audioLoaded = true;
        }
    }


    public final void playSound() {
        Log.msg("##### Page " + pageIndex + " play sound");
        // AudioTrack.play only starts a player that open has created, so calling this before
        // loadAudio does nothing audible.
        if (audioTrack != null) {
            audioTrack.play();
        }
    }


    public final void startTimer() {
        /*
        * pages without a soundtrack (only the first seven) move on after 10 seconds.
        */
        if (audioTrack == null) {
            if (pageIndex < 7) {
                Log.msg("##### Page Start Timer for 10 seconds, becasue no sound...");
                timer = new Timer();
                TimeoutTask t = new TimeoutTask(this);
                // Runs once, 10000 ms (10 seconds) after scheduling.
                timer.schedule(t, 10000);
            }
        }
    }


    /**
     * AudioTrack.close drops its listener before closing the player, so events raised during
     * teardown do not reach this page; timer.cancel discards a TimeoutTask that has not run yet.
     */
    public final void reset() {
        imageLoaded = false;
        audioLoaded = false;
        pending = false;
        started = false;
        xlet = null;

        if (imageFetcher != null) {
            imageFetcher.close();
            imageFetcher = null;
        }

        if (image != null) {
            image.close();
            image = null;
        }

        if (audioTrack != null) {
            audioTrack.close();
            audioTrack = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Used in load's log line; prints NO AUDIO when the page has no track.
     */
    public final String toString() {
        return "StoryBookPage" +
                " id: " + pageIndex +
                " imageurl: " + imageUrl +
                " audiotrack: " + (audioTrack != null ? audioTrack.toString() : "NO AUDIO") +
                " caption: " + caption +
                " text: " + text;
    }

}
