/*
 * Decides whether one room's window light is on from the set's brightness, the room's wake and
 * sleep hours, a random flicker phase, forceOn and an override, and dispatches onChange on a
 * change. While the light would be lit and chance is below 1, a TimerEvent on the set's timer
 * queue toggles flicker and calls update() again after each random delay.
 */
package app.landscape.room;

import engine.core.Log2;
import rs.lib.mp.event.Signal;
import rs.lib.mp.event.Event;
import rs.lib.time.TimerEvent;
import rs.lib.mp.time.TimeUtil;
import rs.lib.time.TimerQueue;

public class RoomLight {
	public Signal<Event> onChange = new Signal<Event>();
	public boolean lightOn = false;
	public boolean forceOn = false;
	public float threshold = 0.5f; // the light can be on only while the room set scale is below this value
	public boolean ignoreTime = false; // set externally to indicate non-standard time for light on
	public float time; // hours
	public float timeSleep; // when lights go off
	public float timeWake; // when lights go on
	private Room room;
	
	private boolean dark, outsideHours;
	
	public RoomLight(Room room) {
		this.room = room;
	}

	public void update() {
		if (time < 0 || time > 24 || Float.isNaN(time)) Log2.severe("RoomLight.update(), time is out of range, value=" + time);
		if (timeSleep < 0 || timeSleep > 24) Log2.severe("RoomLight.update(), timeSleep is out of range, value=" + timeSleep);
		if (timeWake < 0 || timeWake > 24) Log2.severe("RoomLight.update(), timeWake is out of range, value=" + timeWake);
		
		float sunScale = room.getRoomSet().getScale();
		// Dark means the set's brightness from getScale is below this room's threshold.
		dark = (sunScale < threshold);
		
		// Missing hours count as outside; otherwise the light stays off between timeSleep and
		// timeWake unless ignoreTime is set.
		outsideHours = Float.isNaN(timeWake) || Float.isNaN(timeSleep) ||
				(!ignoreTime && TimeUtil.isHourInRange(time, timeSleep, timeWake)); 
		
		boolean novelty = (dark && !outsideHours && flicker) || forceOn;
		
		// An override only applies at brightness 0.7 or lower, and it dispatches onChange on every
		// update even if the state is unchanged.
		if (hasOverride && sunScale <= 0.7f) {
			novelty = wantedState;
			onChange.dispatch(null);
		}
		
		if (lightOn != novelty) {
			lightOn = novelty;
			onChange.dispatch(null);
		}
		updateTimer();
	}
	
	private boolean isFlickering() {
		return dark && !outsideHours && chance < 1;
	}
	
	private void startTimer() {
		if (timer != null) return;
		
		TimerQueue queue = room.getRoomSet().getTime().getTimerQueue();
		TimerEvent task = new TimerEvent(delay) {
			@Override
			public void run(boolean canceled) {
				timer = null;
				// Flicker toggles even for a cancelled event, since this runs before the canceled
				// and disposed checks.
				flicker = !flicker;
				if (canceled) return;
				if (room.isDisposed()) return;
				computeDelay();
				update();
			}
		};
		queue.add(task);
		timer = task;
	}
	
	private void updateTimer() {
		boolean flickering = isFlickering();
		boolean timerExists = timer != null;
		if(timerExists == flickering) return;
		if(flickering) {
			startTimer();
		}
		else {
			room.getRoomSet().getTime().getTimerQueue().remove(timer);
		}
	}
	
	private void computeDelay() {
		// The current phase lasts up to its share of the cycle: with chance 0.6 and duration
		// 1500000, an on phase spans 900000 and an off phase 600000, and the delay is a random
		// part of that span.
		double span = (flicker ? chance : 1 - chance) * duration;
		delay = (long)(span * Math.random());
	}
	
	public void setOverride(boolean on) {
		hasOverride = true;
		wantedState = on;
		update();
	}
	
	
	/**
	 * The light flickers for some rooms. 'chance' is probability of light on
	 * 
	 *@param duration flicker cycle length
	 */
	public void setChance(float chance, long duration) {
		if (chance < 0 || chance > 1) Log2.severe("chance is out of bounds, value=" + chance);
		this.chance = chance;
		this.duration = duration;
		flicker = Math.random() < this.chance;
		computeDelay();
		updateTimer();
	}
	
	private boolean flicker = true;
	/**
	 * NaN keeps isFlickering false until setChance runs, because NaN < 1 is false.
	 */
	private float chance = Float.NaN;
	private long duration = -1;
	private long delay = -1;
	private TimerEvent timer = null;
	private boolean wantedState = false;
	private boolean hasOverride = false;
	

}
