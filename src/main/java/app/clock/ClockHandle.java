/*
 * Rotates one named clock hand by 30 degrees per hour, or 6 per minute or second. Changes to the
 * moment set the angle directly. update, called by ClockFace, snaps the hour hand but animates the
 * minute and second hands on the clock's ticks: a 200 ms sweep from the previous step, then a 400
 * ms wobble that settles on the new angle.
 */
package app.clock;

import java.util.HashMap;
import java.util.Map;

import engine.core.Log2;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.TimeUtil;
import rs.lib.util.ObjectUtil;

public class ClockHandle {
	private static final Map<String, Integer> MINUTE_STEP_DEGREES = new HashMap<String, Integer>() {
		{
			put("minutes", 6);
			put("hours", 30);
			put("seconds", 6);
		}
	};

	private EventListener motionListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			long time = System.currentTimeMillis();
			long dt = time - ClockHandle.this.motionStart;
			if(dt > 200) {
				dt -= 200;
				// After the 200 ms sweep, k runs from 0 to 1 over 400 ms, and the angle swings by
				// sin(4πk) * (1 - k) * 2 degrees around the end angle. At k = 0.125 that is 1 *
				// 0.875 * 2 = 1.75 degrees past the end.
				double endAngle = ClockHandle.this.lastValue * ClockHandle.MINUTE_STEP_DEGREES.get(ClockHandle.this.handleName).intValue();
				float k = (float)dt / 400;
				double angle = (float)(endAngle + Math.sin((double)k * Math.PI * 4) * (1-k) * 2);
				ClockHandle.this.handleView.setRotation((float)(angle * Math.PI / 180));
				if(dt >= 400) {
					ClockHandle.this.moving = false;
					ClockHandle.this.clockFace.getClock().onTick.remove(ClockHandle.this.motionListener);
				}
			} else {
				// The sweep moves from one step before lastValue to lastValue. For minute 15 at dt
				// = 100 it gives 14 * 6 + 6 * 0.5 = 87 degrees.
				float angle = (ClockHandle.this.lastValue -1) * (float)MINUTE_STEP_DEGREES.get(ClockHandle.this.handleName).intValue() + MINUTE_STEP_DEGREES.get(ClockHandle.this.handleName).intValue() * ((float)dt / 200);
				ClockHandle.this.handleView.setRotation((float)(angle * Math.PI / 180));
			}

		}
	};

	private EventListener timeListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			long millis = ClockHandle.this.clockFace.getMoment().getTime();
			ClockHandle.this.setAngle(millis);
		}
	};

	private float lastValue = Float.NaN;
	private boolean moving = false;
	private ClockFace clockFace;
	private String handleName;
	private DisplayObject handleView;
	private long motionStart;
	
	public ClockHandle(ClockFace clockFace, String handleName, DisplayObject handleView) {
		this.clockFace = clockFace;
		this.handleName = handleName;
		this.handleView = handleView;
		clockFace.getMoment().onChange.add(timeListener);
		this.setAngle(clockFace.getMoment().getTime());
	}
	
	private float computeAngle(long millis) {
		// Hours are returned as TimeUtil gives them, minutes and seconds are truncated to whole
		// numbers, and any other name yields 0.
		if(ObjectUtil.areEqual(this.handleName, "hours")) {
			return (float)TimeUtil.getHours(millis);
		} else {
			float value;
			if(ObjectUtil.areEqual(this.handleName, "minutes")) {
				value = TimeUtil.getMinutes(millis);
			} else {
				if(!ObjectUtil.areEqual(this.handleName, "seconds")) {
					return 0.0F;
				}

				value = TimeUtil.getSeconds(millis);
			}

			return (float)((int)value);
		}
	}

	public void dispose() {
		clockFace.getMoment().onChange.remove(this.timeListener);
		if(this.moving) {
			this.moving = false;
			this.clockFace.getClock().onTick.remove(this.motionListener);
		}

		this.handleView = null;
	}

	private void setAngle(long millis) {
		float value = this.computeAngle(millis);
		// The view is rotated only on the first call or when the value changes.
		if(Float.isNaN(this.lastValue) || value != this.lastValue) {
			this.lastValue = value;
			value *= (float) MINUTE_STEP_DEGREES.get(this.handleName).intValue();
			this.handleView.setRotation((float)(value * Math.PI / 180));
		}

	}
	
	public void update(long millis) {
		// A new update during a motion stops the animation and jumps straight to the final angle.
		if(this.moving) {
			this.moving = false;
			this.clockFace.getClock().onTick.remove(this.motionListener);
			this.setAngle(millis);
		} else {
			// Hours are set directly without the sweep and wobble.
			if(this.handleName == "hours") {
				this.setAngle(millis);
				return;
			}

			float value = this.computeAngle(millis);
			if(!Float.isNaN(this.lastValue) && value == this.lastValue) {
				return;
			}

			// lastValue is stored before the motion starts because motionListener animates toward
			// it.
			this.lastValue = value;
			this.startMotion();
		}

	}

	private void startMotion() {
		// This guard keeps motionListener from being added to the tick signal twice.
		if(this.moving) {
			Log2.log("ClockHandle.startMotion(), alread running");
		} else {
			this.moving = true;
			this.motionStart = System.currentTimeMillis();
			this.clockFace.getClock().onTick.add(this.motionListener);
		}

	}
	
}
