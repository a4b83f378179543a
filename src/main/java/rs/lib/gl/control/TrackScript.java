/*
 * Runs a movie clip track as a script, playing it a set number of passes or forever. Each pass
 * rewinds to the start or the end depending on the track direction, and the script finishes after
 * the last pass. Cancelling or finishing stops the track and detaches the listener.
 */
package rs.lib.gl.control;

import engine.core.Log2;
import lib.core.script.Script;

import rs.lib.gl.control.MovieClipPlayer.PlayerListener;

public class TrackScript extends Script {
	private int repeatCount = 1;
	private MovieClipPlayer track;
	public PlayerListener finishListener;
	
	public TrackScript(MovieClipPlayer track) {
		this.track = track;
	}
	protected void doPlay(boolean play) {
		if (!myIsRunning) return;
		track.setRunning(play);
	}

	protected void doCancel() {
		track.setRunning(false);
		track.listener = null;
	}

	protected void doFinish() {
		track.setRunning(false);
		track.listener = null;
	}

	protected void doStart() {
		if (track == null) {
			Log2.error("TrackScript.doStart(), myTrack missing");
			return;
		}
		
		if (track.isForward()) track.gotoStart(); else track.gotoEnd();
		track.listener = trackListener;
		// For endless repeat the player loops by itself; the listener only keeps it running.
		if (repeatCount == -1) track.setLoop(true);
		track.setRunning(isPlay());
	}
	
	/**
	 * 
	 * @param n -1 means repeat forever, 1 and greater means how many times to repeat
	 */
	public void setRepeatCount(int n) {
		if (n == 0) {
			Log2.error("TrackScript.repeatCount(), unexpected repeatCount, n=" + n);
			return;
		}
		repeatCount = n;
	}
	
	private PlayerListener trackListener = new PlayerListener() {

		@Override
		public void onFinished(MovieClipPlayer p) {
			// The outer listener is told of every pass, even after the script stops running.
			if (finishListener != null) finishListener.onFinished(p);
			if (!myIsRunning) return;
			
			if (repeatCount == -1) {
				track.setRunning(isPlay());
				return;
			}
			// The count is consumed in place: with 3, passes one and two rewind and pass three
			// finishes, so a restart sees the reduced count.
			repeatCount--;
			if (repeatCount == 0) {
				finish();
				return;
			}
			if (track.isForward()) track.gotoStart(); else track.gotoEnd();
			track.setRunning(isPlay());
		}
	};
}
