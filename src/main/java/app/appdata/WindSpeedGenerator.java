/*
 * Produces a value that wanders randomly around a target. The first tick of a segment records the
 * start value and time and draws a random next target within the range. Later ticks move the value
 * by the curve's value at the elapsed seconds and snap to the target once they overshoot it.
 * Changing the target, range or frequency, or stopping, clears the segment so that the next tick
 * starts a fresh one from the target.
 */
package app.appdata;

import rs.lib.mp.Debug;

import java.util.Date;

import engine.core.Log2;
import rs.lib.mp.event.Signal;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;

/**
 * Generates wind speed dynamically based on curve.
 */
public class WindSpeedGenerator {
	private float targetValue;
	/** Range around targetValue in which the next target is picked. */
	private float minValue;
	private float maxValue;
	private float currentValue;
	private Timer timer;
	/**
	 * NaN means that no segment is in progress; pickNextTarget always sets lastTime together with
	 * a non-NaN value.
	 */
	private float lastValue = Float.NaN;
	private Date lastTime = null;
	private boolean enabled = false;
	private float frequency = 25;
	private float nextTarget;
	private Curve curve;
	public Signal valueChanged = new Signal();
	
	private EventListener tickListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			if (paused) {
				tick();
				return;
			}
			
			// This tick only starts a segment; the value does not move or notify until the next
			// tick.
			if (Float.isNaN(lastValue)) {
				pickNextTarget(targetValue);
				return;
			}
			
			if (lastTime == null) {
				throw new RuntimeException("myLastTime is null, myLastValue=" + lastValue);
			}
			
			float second = (new Date().getTime() - lastTime.getTime()) / 1000f;
			// Example with the default curve (1, 5), start 0 and next target 2: after 0.5 s delta
			// is 0.5 + 0.625 = 1.125; after 1 s it is 3.5, which is past the distance 2, so the
			// value snaps to 2.
			float delta = curve.valueAt(second);
			if (nextTarget - lastValue < 0) {
				delta = -delta;
			}
			
			currentValue = lastValue + delta;
			if (Math.abs(delta) > Math.abs(nextTarget - lastValue)) {
				currentValue = nextTarget;
				notifyChanged();
				pickNextTarget(currentValue);
			}
			else {
				notifyChanged();
			}
		}
	};

	private boolean paused = false;
	private float step = 0.05f;

	
	/**
	 * Quadratic curve. y(x) = ax + bx^2/2 where x is time in seconds.
	 */
	public static class QuadraticCurve extends Curve {

		public QuadraticCurve(float linear, float quadratic) {
			super(linear, quadratic);
		}

		@Override
		public float valueAt(float x) {
			return linear * x + quadratic * x * x / 2;
		}
	}
	public static abstract class Curve {
		public float linear;
		public float quadratic;
		
		public Curve(float linear, float quadratic) {
			super();
			this.linear = linear;
			this.quadratic = quadratic;
		}
		
		/**
		 * Returns the distance covered from the segment start after x seconds.
		 */
		public abstract float valueAt(float x);
	}
	
	public WindSpeedGenerator() {
		curve = new QuadraticCurve(1, 5);
		setRange(2);
		// 40 ms matches the default frequency of 25 updates per second.
		timer = new Timer((long)(Debug.timeScale * 40));
		timer.getOnTick().add(tickListener);
	}
	
	private void updateTimer() {
		boolean isRunning = enabled;
		if (timer.isRunning() != isRunning) {
			if (isRunning) {
				timer.start();
			}
			else {
				timer.stop();
			}

			// Stopping clears the segment, so after a restart the elapsed time is not measured
			// from a start that came before the stop.
			if (!isRunning) {
				resetLast();
			}
		}
	}
	
	/**
	 * Remembers the start value and time, and picks a random next target within the range.
	 * @param value start value
	 */
	private void pickNextTarget(float value) {
		lastValue = value;
		lastTime = new Date();
		// Example: target 5 and range 2 give a next target drawn uniformly from 3 to 7.
		nextTarget = (float) (getMinTarget() + Math.random() * (getMaxTarget() - getMinTarget()));
	}

	private void notifyChanged() {
		valueChanged.dispatch(null);
	}
	
	private float getMaxTarget() {
		return targetValue + minValue;
	}
	
	private float getMinTarget() {
		return targetValue - maxValue;
	}
	
	private void resetLast() {
		lastValue = Float.NaN;
	}

	private void scheduleTimer() {
		// Example: frequency 5 at time scale 1 gives 200 ms. Frequency 0 divides to infinity,
		// which the long cast turns into Long.MAX_VALUE.
		long delay = (long)Math.max(0, 1000 / frequency * Debug.timeScale);
		timer.setDelay(delay);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void dispose() {
		timer.getOnTick().remove(tickListener);
		timer.stop();
	}

	public float getValue() {
		return currentValue;
	}

	public void setRange(float range) {
		if (minValue == range && maxValue == range) {
			return;
		}
		
		minValue = maxValue = range;
		resetLast();
	}

	public void setFrequency(float frequency) {
		if (this.frequency == frequency) {
			return;
		}
		this.frequency = frequency;
		scheduleTimer();
		resetLast();
	}
	
	/**
	 * Moves the value by a fixed step, reversing the direction beyond 10.
	 */
	private void tick() {
		// Example: from 9.98 the next step would give 10.03, so the step flips to -0.05 and the
		// value becomes 9.93.
		if (Math.abs(currentValue + step) > 10) step = -step;
		currentValue = currentValue + step;
		notifyChanged();
	}
	
	public void setEnabled(boolean value) {
		if (this.enabled == value) {
			return;
		}
		enabled = value;
		updateTimer();
	}
	
	public void setTarget(float value) {
		if (Float.isNaN(value)) {
			Log2.error("v is NaN");
			return;
		}
		else if (targetValue == value) {
			return;
		}
		
		targetValue = value;
		// The value jumps to the new target immediately; a NaN target is logged and ignored.
		currentValue = targetValue;
		resetLast();
	}
	
	public void setCurve(Curve value) {
		// The new curve takes effect on the next tick and is measured from the current segment's
		// start time.
		curve = value;
	}

}
