/*
 * Starts a standing horse walking. It plays a start-walk clip while a timer made with delay 33
 * shifts X each tick; a horse whose direction is already nonzero finishes at once. The clip
 * depends on headDown and facing, and the clip's end finishes the script. A normal finish stores
 * facing into direction and refreshes the tween, so later scripts see the horse as moving.
 */
package app.horse.script;

import rs.lib.mp.Debug;

import engine.core.Log2;

import lib.core.script.Script;

import app.horse.HorseSprite;

import rs.lib.gl.actor.TweenedDisplayObject;
import rs.lib.gl.control.MovieClipPlayer;
import rs.lib.gl.control.TrackScript;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;

public class HorseStartWalkScript extends HorseScript {
	private Script.Callback finishListener = e -> {
		if (!myIsRunning) return;
		finish();
	};
	private EventListener moveListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event e) {
			TweenedDisplayObject horse = getHorse();
			horse.setMappedX(horse.getX() + stepDistance);
		}
	};
	private float stepDistance = 1f;
	private TrackScript animation;
	private Timer timer;
	// 1 = left, 2 = right
	private int facing = 1;

	public HorseStartWalkScript(HorseSprite actor) {
		super(actor);
	}
	
	private void updateTimerPlay() {
		timer.setRunning(myIsPlay);
	}
	
	@Override
	protected void doFinish() {
		
		if (timer != null) {
			timer.stop();
			timer.getOnTick().remove(moveListener);
			timer = null;
		}
		
		if (animation != null) {
			animation.cancel();
		}
		
		// A cancel keeps direction at 0, so the horse still counts as standing.
		if (isCancelled())
			return;
		
		getHorse().direction = facing;		
		getHorse().refreshTween();
	}
	
	@Override
	protected void doPlay(boolean value) {
		if (animation == null)
			return;
		
		animation.setPlay(value);
		updateTimerPlay();
	}
	
	@Override
	protected void doStart() {
		
		if (getHorse().direction != 0) {
			finish();
			return;
		}
		
		// Example: state 1 and scale 0.5 give a distance of -5.
		float distance = 10;
		if (getHorse().getState() == 1)
			distance *= -1;
		
		distance *= getHorse().scale;
		
		String trackName;
		if (getHorse().headDown) {
			trackName = facing == 1 ? "start_walk_head_down_left" : "start_walk_head_down_right";
		} else {
			trackName = facing == 1 ? "start_walk_left" : "start_walk_right";
		}
		MovieClipPlayer track = getHorse().getTrack().selectTrackByName(trackName);
		
		animation = new TrackScript(track);
		animation.onFinishCallback = finishListener;
		animation.setPlay(isPlay());
		animation.start();		
		
		
		timer = new Timer(33);
		// Example: -5 with delay 33 and timeScale 1 gives about -0.152 per tick.
		stepDistance = (distance / timer.getDelay()) / Debug.timeScale;
		timer.getOnTick().add(moveListener);		
		updateTimerPlay();
		
	}

}
