/*
 * Drives the walk cycle. It selects the walk or head-down walk clip, limits it to the half of the
 * frames for the current direction, and runs it at frameCount divided by the time scale. Each time
 * the clip ends, the listener flips direction between 1 and 2, applies the other half, refreshes
 * the tween, notifies stepListener, and restarts the clip until stepCount runs out. A stepCount of
 * -1 never runs out.
 */
package app.horse.script;

import rs.lib.mp.Debug;

import engine.core.Log2;

import lib.core.script.Script;

import app.horse.HorseSprite;

import rs.lib.gl.control.MovieClipPlayer;
import rs.lib.gl.control.TrackStack;

public class HorseStepScript extends HorseScript {
	private MovieClipPlayer.PlayerListener trackListener = new MovieClipPlayer.PlayerListener() {
		
		@Override
		public void onFinished(MovieClipPlayer clip) {
			HorseSprite horse = getHorse();
			// Direction 0 also becomes 1 here.
			horse.direction = horse.direction == 1 ? 2 : 1;
			applyPose(clip);
			horse.refreshTween();
			// stepListener may finish this script or its owner, so running state is checked both
			// before and after the call.
			if (!myIsRunning) return;
			if (stepListener != null) stepListener.onFinish(HorseStepScript.this);
			if (!myIsRunning) return;
			boolean doRepeat = stepCount == -1;
			if (doRepeat) {
				clip.setRunning(true);
			} else {
				// Example: stepCount 3 restarts after the first two ends and finishes on the
				// third.
				stepCount--;
				if (stepCount != 0) {
					clip.setRunning(true);
				} else {
					finish();
				}
			}
		}
	};
	private MovieClipPlayer track;
	private int stepCount = -1;
	private int frameCount = 30;
	public Script.Callback stepListener;

	public HorseStepScript(HorseSprite actor) {
		super(actor);
	}
	
	@Override
	protected void doCancel() {
		track.setRunning(false);
	}
	
	@Override
	protected void doPlay(boolean value) {
		if (!myIsRunning) return;
		track.setRunning(value);
	}

	@Override
	protected void doStart() {
		HorseSprite horse = getHorse();
		if (horse.isDisposed()) {
			throw new RuntimeException("disposed, horse.script=" + horse.getCurrentTween());
		}
		TrackStack trackStack = horse.getTrack();
		
		
		// With zero steps there is nothing to play, so the script logs and ends before touching
		// any clip.
		if (stepCount == 0) {
			Log2.log("HorseStepScript.doStart(), unexpected step count=" + stepCount);
			finish();
			return;
		}
		
		String trackName = horse.headDown ? "walk_head_down" : "walk";
		
		MovieClipPlayer track = trackStack.selectTrackByName(trackName);
		applyPose(track);
		// Example: frameCount 30 with timeScale 2 gives 15.
		track.setFrameRate((int)(frameCount / Debug.timeScale));
		track.listener = trackListener;
		track.setRunning(isPlay());
		this.track = track;
	}
	
	private void applyPose(MovieClipPlayer clip) {
		HorseSprite horse = getHorse();
		// With updateTransform 0 the clip is split at half its frames: 33 gives 2–16 for direction
		// 1 and 17 up to end frame -1 otherwise; 81 gives 2–40 and 41 onward. For updateTransform
		// values other than 0 or 1 the range is left unchanged.
		int frames = horse.headDown ? 81 : 33;
		if (horse.direction == 1) {
			if (horse.updateTransform() == 0) {
				clip.setStartFrame(2);
				clip.setEndFrame((int)Math.floor(frames / 2));
			} else if (horse.updateTransform() == 1) {
				if (horse.headDown) {
					clip.setStartFrame(1);
					clip.setEndFrame(52);
				} else {
					clip.setStartFrame(2);
					clip.setEndFrame(23);
				}
			}
			
		} else {
			if (horse.updateTransform() == 0) {
				clip.setStartFrame((int)(Math.floor(frames / 2) + 1));
				clip.setEndFrame(-1);
			} else if (horse.updateTransform() == 1) {
				if (horse.headDown) {
					clip.setStartFrame(52);
					clip.setEndFrame(-1);
				} else {
					clip.setStartFrame(24);
					clip.setEndFrame(-1);
				}
			}
			
		}
		
	}

	public void setStepCount(int stepCount) {
		this.stepCount = stepCount;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public MovieClipPlayer getTrack() {
		return track;
	}

	public void setFrameCount(int frameCount) {
		this.frameCount = frameCount;
	}
}
