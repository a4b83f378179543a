/*
 * Raises or lowers the horse's head by playing the head_down clip forward to lower it or backward
 * to raise it. If direction is nonzero, a run sub-script first stops the horse. If the head
 * already matches targetState, the script finishes at once. On a normal finish it writes headDown
 * from targetState and refreshes the tween; a cancelled run only stops the clip.
 */
package app.horse.script;

import lib.core.script.Script;
import lib.core.script.SequenceScript;

import app.horse.HorseSprite;

import rs.lib.gl.control.MovieClipPlayer;
import rs.lib.gl.control.TrackScript;

public class HorseHeadDownScript extends HorseScript {
	private Script.Callback startListener = new Script.Callback() {
		
		@Override
		public void onFinish(Script e) {
			playHeadAnim();
		}
	};
	private Script.Callback finishListener = new Script.Callback() {
		
		@Override
		public void onFinish(Script e) {
			// Ignores a late clip callback once this script is no longer running, so finish is not
			// entered twice.
			if (!myIsRunning) return;
			finish();
		}
	};
	// 3 = head up, 4 = head down
	public int targetState = 3;
	private TrackScript animation;

	public HorseHeadDownScript(HorseSprite actor) {
		super(actor);
	}

	private void playHeadAnim() {
		HorseSprite horse = getHorse();
		if (horse.isDisposed()) {
			throw new RuntimeException("disposed, horse.script=" + horse.getCurrentTween());
		}
		
		MovieClipPlayer track = getHorse().getTrack().selectTrackByName("head_down");
		// Any targetState other than 4 plays the clip in reverse, which raises the head.
		if (targetState == 4) {
			track.setForward(true);
		} else {
			track.setForward(false);
		}
		animation = new TrackScript(track);
		animation.setPlay(isPlay());
		animation.onFinishCallback = finishListener;
		animation.start();	
	}
	
	@Override
	protected void doFinish() {
		
		if (animation != null) {
			animation.cancel();
		}
		// A cancel leaves headDown untouched, so the flag changes only on a normal finish.
		if (isCancelled()) return;
		
		HorseSprite horse = getHorse();
		horse.headDown = (targetState == 4);
		horse.refreshTween();
	}
	
	@Override
	protected void doPlay(boolean value) {
		if (animation == null)
			return;
		
		animation.setPlay(value);
	}

	@Override
	protected void doStart() {
		HorseSprite horse = getHorse();
		// Example: headDown true with targetState 4 gives true == true, so there is nothing to do.
		if (horse.headDown == (targetState == 4)) {
			finish();
			return;
		}
		
		SequenceScript groupScript = new SequenceScript();
		if (horse.direction != 0) {
			groupScript.add(new HorseRunScript(horse));
		}

		if (groupScript.size() != 0) {
			runSubScript(groupScript, startListener);
		} else {
			playHeadAnim();
		}
	
		
	}

}
