/*
 * Drives a clock face's hands from the stage moment. While the clock is playing and the moment is
 * live, a one-second timer updates the hands, and the hands are redrawn at most once per new
 * minute. A click on the face sends an "openAlarmClock" event unless the stage model's changeCount
 * is 4. The face owns a town clock chime that follows the play state, and dispose releases the
 * listeners, hands, timer and chime.
 */
package app.clock;

import java.util.ArrayList;

import app.core.time.YoStageModel;
import app.render.gl.AppMotionEvent;

import rs.lib.gl.control.ClickHandler;
import rs.lib.mp.Debug;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;
import rs.lib.time.Moment;
import rs.lib.time.Ticker;

import yo.lib.gl.stage.landscape.LandscapeBase;
import yo.lib.gl.stage.landscape.LandscapeEvent;
import yo.lib.sound.town.TownClockSoundController;

public class ClockFace {
	private LandscapeBase landscape;
	private Ticker clock;
	private Moment moment;
	private EventListener tickListener;

	private DisplayObjectContainer face;
	private EventListener moveListener;
	private ClickHandler.Listener alarmListener;
	private ArrayList<ClockHandle> handles;
	private Timer timer;
	private boolean playing;
	private boolean sounding;
	private ClickHandler clickHandler;
	private TownClockSoundController chime;
	private long lastMinute;

	public ClockFace(LandscapeBase landscape, DisplayObjectContainer face) {
		tickListener = new EventListener<Event>() {
			@Override
			public void onEvent(Event event) {
				updateSound();
			}
		};
		moveListener = new EventListener<Event>() {
			@Override
			public void onEvent(Event event) {
				updateHandles(getMoment().getTime());
			}
		};
		alarmListener = new ClickHandler.Listener() {
			@Override
			public void onClick(AppMotionEvent event) {
				// The alarm clock request is suppressed only when changeCount equals exactly 4.
				if (ClockFace.this.landscape.getStageModel().changeCount != 4) {
					ClockFace.this.landscape.notifyEvent(new LandscapeEvent("openAlarmClock"));
				}
			}
		};
		handles = new ArrayList();
		playing = false;
		sounding = false;
		clickHandler = new ClickHandler();
		this.landscape = landscape;
		YoStageModel stageModel = landscape.getStageModel();
		clock = stageModel.ticker;
		moment = stageModel.moment;
		this.face = face;
		timer = new Timer(1000);
		// Any change to the moment re-checks whether the timer should run.
		moment.onChange.add(tickListener);
		chime = new TownClockSoundController(stageModel.soundManager, stageModel);

		handles.add(new ClockHandle(this, "hours", face.findDob("hour_handle")));
		handles.add(new ClockHandle(this, "minutes", face.findDob("minute_handle")));
		boolean debugOn = Debug.enabled;
		face.setTouchChildren(true);
		clickHandler.attach(this.face, alarmListener);
		updateSound();
	}

	/**
	 * Sounding is true only when the moment is live and the face is playing. The timer and its
	 * listener change only when that value flips, so the listener is never added twice.
	 */
	private void updateSound() {
		boolean value = false;
		if(moment.isLive()) {
			if (this.playing) {
				value = true;
			}
		}
		if(this.sounding != value) {
			this.sounding = value;
			this.timer.setRunning(value);
			if(this.sounding) {
				this.timer.getOnTick().add(this.moveListener);
				// Updating at once avoids waiting a full second for the first tick.
				updateHandles(getMoment().getTime());
			} else {
				this.timer.getOnTick().remove(this.moveListener);
			}

		}
	}

	public Ticker getClock() {
		return clock;
	}

	public void refresh () {
		if (sounding) {
			updateHandles(getMoment().getTime());
		}
	}

	public void dispose() {
		clickHandler.detach();
		moment.onChange.remove(tickListener);
		int count = handles.size();
		for (int i = 0; i < count; i++) {
			handles.get(i).dispose();
		}
		handles = null;
		// The move listener is attached only while sounding, so it is removed only then.
		if (sounding) {
			timer.getOnTick().remove(moveListener);
			timer.stop();
		}
		// After dispose the handles, timer and chime are cleared, so the face must not be used
		// again.
		timer = null;
		chime.dispose();
		chime = null;
	}



	public Moment getMoment() {
		return moment;
	}

	private void updateHandles(long millis) {
		// Milliseconds are bucketed into whole minutes, so 125000 ms gives minute 2, and later
		// calls within the same minute return early.
		long newMinute = (long)(millis / 60000.0);
		if (lastMinute == newMinute) return;
		lastMinute = newMinute;
		int count = handles.size();
		for (int i = 0; i < count; i++) {
			handles.get(i).update(millis);
		}
	}

	public void setPlaying(boolean value) {
		if(playing == value) {
			return;
		}
		// The chime is switched before updateSound recomputes the timer state.
		this.chime.setPlay(value);
		this.playing = value;
		this.updateSound();
	}
	
}
