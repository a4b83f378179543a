/*
 * Plays a graze clip on the horse, after a lead-in when needed: if the head is up it lowers it and
 * starts a walk, and if the head is down with direction 0 it only starts a walk. When a delay is
 * set, a one-shot timer sets a flag. Each time the clip reports it finished, the script ends if
 * that flag is set and otherwise asks the horse to refresh its tween. Play state is forwarded to
 * both the clip and the timer, and finishing detaches listeners and cancels the clip.
 */
package app.horse.script;

import lib.core.script.Script;
import lib.core.script.SequenceScript;

import app.horse.HorseSprite;

import rs.lib.gl.control.MovieClipPlayer;
import rs.lib.gl.control.TrackScript;
import rs.lib.gl.control.TrackStack;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;

public class HorseGrazeScript extends HorseScript {
	/**
	 * The value -1 means no delay, so startGrazeAnim creates no timer and grazed never turns true
	 * here.
	 */
	private long delay = -1;

	private MovieClipPlayer.PlayerListener grazeListener = new MovieClipPlayer.PlayerListener() {
		
		@Override
		public void onFinished(MovieClipPlayer mc) {
			if (grazed) {
				finish();
			} else {
				getHorse().refreshTween();
			}
		}
	};
	private TrackScript animation;
	private boolean grazed = false;
	private Timer timer;
	private EventListener timerListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event e) {
			grazed = true;
		}
	};
	private Script.Callback startListener = new Script.Callback() {
		
		@Override
		public void onFinish(Script e) {
			startGrazeAnim();
		}
	};

	public HorseGrazeScript(HorseSprite actor) {
		super(actor);
	}
	
	private void startGrazeAnim() {
		// Direction 1 picks the left clip; every other value, including 0, picks the right one.
		String trackName = getHorse().direction == 1 ? "graze_left" : "graze_right";
		TrackStack trackStack = getHorse().getTrack();
		if (trackStack.isDisposed()) {
			throw new IllegalStateException("trackStack is already disposed");
		}
		
		MovieClipPlayer track = trackStack.selectTrackByName(trackName);
		animation = new TrackScript(track);
		animation.setRepeatCount(-1);
		animation.finishListener = grazeListener;
		// Copies the script's current play state, so a paused script starts the clip paused.
		animation.setPlay(isPlay());
		animation.start();
		
		if (delay != -1) {
			// With a repeat count of 1 the timer ticks once. That tick only sets grazed; the
			// finish waits for the clip's next end.
			timer = new Timer(delay, 1);
			timer.getOnTick().add(timerListener);
			syncTimerPlay();
		}
		
	}

	private void syncTimerPlay() {
		// no timer without a delay
		if (timer == null)
			return;
		
		timer.setRunning(myIsPlay);
	}

	@Override
	protected void doFinish() {
		
		if (timer != null) {
			timer.stop();
			timer.getOnTick().remove(timerListener);
			timer = null;
		}
		
		if (animation != null) {
			// The listener is cleared before cancel so that cancel cannot reach grazeListener.
			animation.finishListener = null;
			animation.cancel();
			animation = null;
		}
	}
	
	@Override
	protected void doPlay(boolean value) {
		// While the lead-in sub-script is still running, no clip exists yet and there is nothing
		// to pause.
		if (animation == null)
			return;
		
		animation.setPlay(value);
		
		syncTimerPlay();
	}
	
	@Override
	protected void doStart() {
		
		SequenceScript groupScript = new SequenceScript();
		if (!getHorse().headDown) {
			HorseHeadDownScript headDownScript = new HorseHeadDownScript(getHorse());
			// lower the head
			headDownScript.targetState = 4;
			groupScript.add(headDownScript);
			
			groupScript.add(new HorseStartWalkScript(getHorse()));
		} else if (getHorse().direction == 0) {
			groupScript.add(new HorseStartWalkScript(getHorse()));
		}
		
		// An empty sequence means the head is already down and the direction is nonzero, so the
		// clip starts at once.
		if (groupScript.size() != 0) {
			runSubScript(groupScript, startListener);
		} else {
			startGrazeAnim();
		}
	}

	public void setDelay(long value) {
		delay = value;
	}
}
