/*
 * Wraps a JMF Player for one media url and reports its lifecycle to a TrackListener as integer
 * status codes. open creates the player, registers this object for controller events and starts a
 * daemon thread whose run method asks the player to prefetch. controllerUpdate maps JMF events to
 * READY, FINISHED and ERROR, and failures while creating the player become FAILED. Player, thread
 * and listener live in one TrackState, which also serves as the lock. The expected call order is
 * open, wait for READY, play, then close; close clears the player, so the same track can be opened
 * again.
 */
package unnamed;

import com.pelreto.cedp.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URL;

import javax.media.Controller;
import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.Player;
import javax.media.PrefetchCompleteEvent;

public final class AudioTrack implements Runnable, ControllerListener {
    /**
     * Codes passed to onAudioStatus: 1 prefetched, 2 end of media, 3 player could not be created,
     * -1 controller error.
     */
    private static int STATUS_READY = 1;
    private static int STATUS_FINISHED = 2;
    private static int STATUS_FAILED = 3;
    private static int STATUS_ERROR = -1;

	/**
	 * Holds the fields shared with the JMF event thread and the prefetch thread. Each method
	 * copies what it needs inside a synchronized block and makes player or listener calls outside
	 * it.
	 */
	private final TrackState state = new TrackState();

	private String name;
	private String mediaUrl;
	/**
	 * Timestamp for the duration logs. run sets it at start and after prefetch returns, and READY
	 * sets it again, so each log measures from the most recent of these writes.
	 */
	private long lastTime = 0L;

	public AudioTrack(String name, String mediaUrl) {
		this.name = name;
		// Concatenation turns a null url into the text "null", which new URL rejects with a
		// MalformedURLException, an IOException. open then reports it as FAILED.
		this.mediaUrl = "" + mediaUrl;
	}

	public final void open(TrackListener listener) throws IllegalStateException {
		Log.msg("Track open " + this.mediaUrl);
		synchronized (this.state) {
			if (this.state.player != null) {
				throw (new IllegalStateException());
			}
		}

		Log.msg(this + ".open");
		// The listener is stored first, so a FAILED notice from the catch blocks below reaches it.
		synchronized (this.state) {
			this.state.listener = listener;
		}
		try {
			Player targetPlayer = Manager.createPlayer(new URL(this.mediaUrl));
			targetPlayer.addControllerListener(this);

			Thread thread = new Thread(this, this.toString());
			// Daemon, so a prefetch still in progress does not keep the JVM alive.
			thread.setDaemon(true);

			// Player and thread are stored together before the thread starts, so run() finds the
			// player.
			synchronized (this.state) {
				this.state.player = targetPlayer;
				this.state.thread = thread;
			}
			thread.start();

		} catch (ConnectException e) {
			this.notifyListener(AudioTrack.STATUS_FAILED);
			Log.msg("Track ConnectedException " + e.getMessage());
		} catch (IOException e) {
			this.notifyListener(AudioTrack.STATUS_FAILED);
			Log.msg("Track IOException " + e.getMessage());
		} catch (Throwable e) {
			this.notifyListener(AudioTrack.STATUS_FAILED);
			Log.msg("Track Throwable...");
			Log.msg(e);
		}
	}

	/**
	 * JMF prefetch is asynchronous. This thread only starts it, and completion arrives later in
	 * controllerUpdate as a PrefetchCompleteEvent.
	 */
	public final void run() {
		this.lastTime = System.currentTimeMillis();
		Log.msg(Thread.currentThread().getName() + " running...");
		try {
			Controller targetPlayer = null;
			synchronized (this.state) {
				targetPlayer = this.state.player;
			}
			if (targetPlayer != null) {
				targetPlayer.prefetch();
			}
		} catch (Throwable e) {
			Log.msg(e);
		}
		long timeFinished = System.currentTimeMillis();
		Log.msg(Thread.currentThread().getName() + " done. " + " Duration : " + (timeFinished - this.lastTime));
		this.lastTime = timeFinished;
	}

	/**
	 * The checks are separate ifs rather than else-ifs, so an event that matched more than one
	 * type would send one notice per match.
	 */
	public final void controllerUpdate(ControllerEvent ev) {
		if (ev instanceof PrefetchCompleteEvent) {
			Log.msg("##### Track received Status READY");
			long timeFinished = System.currentTimeMillis();
			Log.msg(Thread.currentThread().getName() + " ready. " + " Duration : " + (timeFinished - this.lastTime));
			this.lastTime = timeFinished;
			this.notifyListener(AudioTrack.STATUS_READY);
		}

		if (ev instanceof EndOfMediaEvent) {
			Log.msg("##### Track received Status FINISHED");
			this.notifyListener(AudioTrack.STATUS_FINISHED);
		}

		if (ev instanceof ControllerErrorEvent) {
			Log.msg("##### Track received Status ERROR");
			this.notifyListener(AudioTrack.STATUS_ERROR);
		}
	}

	public final void play() {
		Log.msg(this + ".play");
		this.startPlayer();
	}

	/**
	 * The listener is cleared together with the player, so events raised while the player closes
	 * reach no one. interruptThread then waits up to 500 ms for the prefetch thread to end.
	 */
	public final void close() {
		synchronized (this.state) {
			if (this.state.player == null) {
				return;
			}
		}
		try {
			Controller jmfPlayer = null;
			Thread jmfThread = null;
			synchronized (this.state) {
				jmfPlayer = this.state.player;
				jmfThread = this.state.thread;
				this.state.player = null;
				this.state.listener = null;
			}
			if (jmfPlayer != null) {
				jmfPlayer.removeControllerListener(this);
				jmfPlayer.close();
			}
			AudioTrack.interruptThread(jmfThread);
		} catch (Throwable e) {
			Log.msg(e);
		}
		Log.msg(this + ".close");
	}

	/**
	 * Equality and hashCode use only name, so two tracks with the same name but different urls are
	 * equal.
	 */
	public final boolean equals(Object candidate) {
		if (candidate instanceof AudioTrack) {
			AudioTrack track = (AudioTrack) candidate;
			return this.name.equals(track.name);
		}
		return false;
	}

	public final int hashCode() {
		return this.name.hashCode();
	}

	public final String toString() {
		// Also used as the prefetch thread's name.
		return "T" + this.name;
	}

	/**
	 * Does nothing if open never succeeded or close has run. Otherwise JMF's start moves the
	 * player through any missing states and then plays.
	 */
	private void startPlayer() {
		try {
			Player targetPlayer = null;
			synchronized (this.state) {
				targetPlayer = this.state.player;
			}
			if (targetPlayer != null) {
				targetPlayer.start();
			}
		} catch (Throwable e) {
			Log.msg(e);
		}
	}

	/**
	 * Exceptions thrown by the listener are logged here and never propagate into JMF's event
	 * dispatch or into open.
	 */
	private void notifyListener(int state) {
		try {
			TrackListener targetListener = null;
			synchronized (this.state) {
				targetListener = this.state.listener;
			}
			if (targetListener != null) {
				targetListener.onAudioStatus(this, state);
			}
		} catch (Throwable e) {
			Log.msg(e);
		}
	}

	/**
	 * join(500) bounds how long close can block on a thread that ignores the interrupt.
	 */
	private static void interruptThread(Thread targetThread) {
		try {
			if ((targetThread != null) && targetThread.isAlive()) {
				targetThread.interrupt();
				targetThread.join(500);
			}
		} catch (Throwable e) {
			Log.msg(e);
		}
	}

}
