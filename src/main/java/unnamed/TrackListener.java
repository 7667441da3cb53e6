package unnamed;

/**
 * Receives the status codes of one AudioTrack: 1 prefetched, 2 end of media, 3 player could not
 * be created, -1 controller error.
 */
public interface TrackListener {

    void onAudioStatus(AudioTrack track, int status);

}
