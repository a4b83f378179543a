/*
 * Drives one float property through reflection. start fixes the range, takes a handler on the
 * starting thread's looper and runs the first frame at once. Each frame sets the interpolated
 * value and reposts itself every FRAME_MS until the elapsed fraction reaches 1. cancel and end
 * stop the reposting and report through the Animator dispatch methods; restarting a running tween
 * cancels it first.
 */
package rs.lib.animator;

import android.animation.TimeInterpolator;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.reflect.Method;

/**
 * Animates a float property of an object (setX/getX for "x") over its duration, in frames on the
 * looper of the thread that starts it (the main looper when that thread has none). With one value
 * it runs from the property's current value to it; with more, from the first to the last.
 */
public class Tween extends Animator {
	private static final long FRAME_MS = 16;

	private final Object target;
	private final Method getter;
	private final Method setter;
	private float[] values;
	private long duration = 300;
	private TimeInterpolator interpolator;
	private boolean running;
	private long startTime;
	private float from;
	private float to;
	private Handler handler;
	private final Runnable frame = this::frame;

	public Tween(Object target, String property, float... values) {
		this.target = target;
		// "alpha" becomes "Alpha", so the methods sought are setAlpha(float) and getAlpha();
		// getMethod finds only public ones, inherited ones included.
		String name = Character.toUpperCase(property.charAt(0)) + property.substring(1);
		try {
			setter = target.getClass().getMethod("set" + name, float.class);
			getter = target.getClass().getMethod("get" + name);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("No float property \"" + property + "\" on " + target.getClass().getName(), e);
		}
		this.values = values;
	}

	public static Tween ofFloat(Object target, String property, float... values) {
		return new Tween(target, property, values);
	}

	public static Tween create(Object target, String property, float... values) {
		return new Tween(target, property, values);
	}

	public void setFloatValues(float... values) {
		this.values = values;
	}

	public void setValues(float... values) {
		setFloatValues(values);
	}

	public boolean isPlaying() {
		return running;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setInterpolator(TimeInterpolator interpolator) {
		this.interpolator = interpolator;
	}

	/** Started once and not running now. */
	public boolean isFinished() {
		// startTime stays 0 until the first start.
		return startTime != 0 && !running;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void start() {
		if (running) {
			cancel();
		}
		if (values.length == 0) {
			throw new IllegalStateException("Tween has no values");
		}
		// With one value the tween starts from what the getter returns now, so start must be
		// called while the object holds its starting value.
		from = values.length == 1 ? get() : values[0];
		to = values[values.length - 1];
		running = true;
		Looper looper = Looper.myLooper();
		handler = new Handler(looper != null ? looper : Looper.getMainLooper());
		startTime = SystemClock.uptimeMillis();
		dispatchStart();
		// The first frame runs synchronously, so the property already holds the start value (or
		// the end value, when the duration is 0) by the time start returns.
		frame();
	}

	@Override
	public void cancel() {
		if (!running) {
			return;
		}
		stop();
		dispatchCancel();
		// cancel reports a cancel and then an end, so listeners that wait only for the end also
		// hear of it.
		dispatchEnd();
	}

	/** Jumps to the last value and ends. */
	@Override
	public void end() {
		if (!running) {
			return;
		}
		set(to);
		stop();
		dispatchEnd();
	}

	private void stop() {
		running = false;
		handler.removeCallbacks(frame);
	}

	private void frame() {
		if (!running) {
			return;
		}
		// Example: with duration 300 and 150 ms elapsed the fraction is 0.5; past 300 ms it is
		// clamped at 1; a duration of 0 or less finishes on the first frame.
		float fraction = duration <= 0 ? 1 : Math.min(1, (SystemClock.uptimeMillis() - startTime) / (float) duration);
		float f = interpolator != null ? interpolator.getInterpolation(fraction) : fraction;
		set(from + (to - from) * f);
		if (fraction >= 1) {
			stop();
			dispatchEnd();
		} else if (running) {
			handler.postDelayed(frame, FRAME_MS);
		}
	}

	private float get() {
		try {
			return ((Number) getter.invoke(target)).floatValue();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private void set(float value) {
		try {
			setter.invoke(target, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
