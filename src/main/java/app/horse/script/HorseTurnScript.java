/*
 * Turns the horse around. If the head is down, it first raises it; otherwise, with a nonzero
 * direction, it first stops the horse with a run sub-script. It then plays the turn clip. When the
 * clip ends while the script is running, the head clip is rewound to its start and the state
 * flips. doFinish cancels the clip and refreshes the tween unless the horse is disposed.
 */
package app.horse.script;

import lib.core.script.Script;
import lib.core.script.SequenceScript;

import app.horse.HorseSprite;

import rs.lib.gl.control.MovieClipPlayer;
import rs.lib.gl.control.TrackScript;

public class HorseTurnScript extends HorseScript {
	private Script.Callback startTurnListener = new Script.Callback() {
		
		@Override
		public void onFinish(Script e) {
			startTurn();
		}
	};
	private Script.Callback turnDoneListener = new Script.Callback() {
		
		@Override
		public void onFinish(Script e) {
			// A callback arriving after the script stopped running must not flip the state again.
			if (!myIsRunning) return;
			HorseSprite horse = getHorse();
			// make sure head up afterwards
			horse.getTrack().selectTrackByName("head_down").gotoStart();
			// Only state 1 becomes 2; any other value, including 0, becomes 1.
			horse.setState(horse.getState() == 1 ? 2 : 1);
			
			finish();
		}
	};
	private TrackScript animation;

	public HorseTurnScript(HorseSprite actor) {
		super(actor);
	}
	
	private void startTurn() {
		HorseSprite horse = getHorse();
		if (horse.isDisposed()) {
			throw new RuntimeException("disposed, horse.script=" + horse.getCurrentTween());
		}
		
		MovieClipPlayer track = getHorse().getTrack().getTrackByName("turn");
		getHorse().getTrack().selectTrack(track);

		animation = new TrackScript(track);
		animation.setPlay(isPlay());
		animation.onFinishCallback = turnDoneListener;
		animation.start();
	}
	
	@Override
	protected void doFinish() {
		if (animation != null) {
			animation.cancel();
			animation = null;
		}
		if (getHorse().isDisposed()) return;
		getHorse().refreshTween();
	}
	
	@Override
	protected void doPlay(boolean value) {
		if (animation == null)
			return;
		
		animation.setPlay(value);
	}

	@Override
	protected void doStart() {
		
		SequenceScript script = new  SequenceScript();
		
		HorseSprite horse = getHorse();
		
		// With the head down, a nonzero direction does not add a run script; only the head is
		// raised.
		if (horse.headDown) {
			HorseHeadDownScript headDownScript = new HorseHeadDownScript(getHorse());
			// raise the head
			headDownScript.targetState = 3;
			script.add(headDownScript);
		} else if (horse.direction != 0) {
			script.add(new HorseRunScript(getHorse()));
		}
		
		if (script.size() != 0) {
			runSubScript(script, startTurnListener);
		} else {
			startTurn();
		}
	}

}
