package unnamed;

import javax.media.Player;

/**
 * What an AudioTrack holds under its lock: the player, its prefetch thread and the one listener.
 */
final class TrackState {
    Player player;
    Thread thread;
    TrackListener listener;
}
