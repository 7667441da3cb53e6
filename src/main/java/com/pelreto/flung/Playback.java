/*
 * Holds one JMF player created from a Blu-ray locator. The private play method stops the player,
 * selects a playlist through PlayListChangeControl and starts it again.
 */
package com.pelreto.flung;

import com.pelreto.cedp.Log;

import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;

import org.bluray.media.PlayListChangeControl;
import org.bluray.net.BDLocator;
import org.davic.net.Locator;

final class Playback {

    /**
     * Single shared instance, built eagerly when the class loads.
     */
    static Playback getInstance() { return INSTANCE; }

    private static final Playback INSTANCE = new Playback();

    private Player player;

    private Playback() {
    }

    /**
     * If creation fails, player stays null. play and close then fail inside their own catch
     * blocks and only print a stack trace.
     */
    final void open() {
        Log.msg("Playback.open");
        try {
            final Locator locator = new BDLocator(null, -1, 0);
            player = Manager.createPlayer(new MediaLocator(locator.toExternalForm()));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void play(final int titleNum) {
        Log.msg("Playback.play " + titleNum);
        try {
            player.stop();
            final PlayListChangeControl control = (PlayListChangeControl) player.getControl("org.bluray.media.PlayListChangeControl");
            // Built the same way as the locator in open, but with titleNum as the third argument
            // where open passes 0.
            final BDLocator playList = new BDLocator(null, -1, titleNum);
            control.selectPlayList(playList);
            player.start();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    final void close() {
        try {
            player.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        Log.msg("Playback.close");
    }

}
