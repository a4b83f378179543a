/*
 * Runs the pendulum on a Timer that fires every FRAME_MS. Each tick integrates the spring over the
 * real time elapsed, rotates the target and stops the timer once the swing is at rest. setAngle
 * and setRunning restart the timer, first resetting lastTime so the first step does not count the
 * idle gap.
 */
package rs.lib.gl.swing;

import android.os.SystemClock;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;
import rs.lib.mp.pixi.DisplayObject;

/**
 * Swings a display object (a hanging lantern) about its pivot like a damped pendulum pulled
 * towards a target angle in degrees, such as the wind's lean. speed is the pendulum's natural
 * frequency (rad/s); damping is the share of the swing kept per frame (0.98: a slow decay).
 */
public class Swing {
	private static final long FRAME_MS = 16;

	private DisplayObject target;
	private final Timer timer = new Timer(FRAME_MS);
	private float speed = 8;
	private float damping = 0.98f;
	private float targetAngle;
	private float angle;
	private float velocity;
	private long lastTime;
	private final EventListener<Event> onTick = e -> tick();

	public Swing(DisplayObject target) {
		this.target = target;
		timer.getOnTick().add(onTick);
	}

	public void setTarget(DisplayObject target) {
		if (this.target == target) return;
		// The old target is left upright, as the swing no longer drives it.
		if (this.target != null) this.target.setRotation(0);
		this.target = target;
		apply();
	}

	public DisplayObject getTarget() {
		return target;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setDamping(float damping) {
		this.damping = damping;
	}

	/** The angle (degrees) the swing settles at; a change sets it swinging. */
	public void setAngle(float degrees) {
		if (targetAngle == degrees && timer.isRunning()) return;
		targetAngle = degrees;
		if (!timer.isRunning()) {
			lastTime = SystemClock.uptimeMillis();
			timer.start();
		}
	}

	public float getAngle() {
		return angle;
	}

	/** Stops the swing where it is, or sets it going again from there. */
	protected void setRunning(boolean value) {
		if (value == timer.isRunning()) return;
		if (value) {
			lastTime = SystemClock.uptimeMillis();
			timer.start();
		} else {
			timer.stop();
		}
	}

	private void tick() {
		long now = SystemClock.uptimeMillis();
		// Elapsed ms are capped at 100, so a stalled frame can't throw the swing with one huge
		// step.
		float dt = Math.min(now - lastTime, 100) / 1000f;
		lastTime = now;
		// Example: target 10, angle 0, speed 8 and 16 ms give accel 640, velocity (0 + 10.24) *
		// 0.98 = 10.04 and angle 0.16.
		float accel = (targetAngle - angle) * speed * speed;
		velocity = (velocity + accel * dt) * damping;
		angle += velocity * dt;
		apply();
		// at rest: stop ticking until the target moves again
		if (Math.abs(velocity) < 0.01f && Math.abs(targetAngle - angle) < 0.01f) {
			angle = targetAngle;
			velocity = 0;
			apply();
			timer.stop();
		}
	}

	private void apply() {
		// Angles are kept in degrees; the display object takes radians.
		if (target != null) target.setRotation((float) Math.toRadians(angle));
	}

	public void dispose() {
		timer.stop();
		timer.getOnTick().remove(onTick);
		timer.dispose();
		// Cleared so that apply does nothing after disposal.
		target = null;
	}

	/** Puts the swing at rest at the given angle (degrees), which it then settles at. */
	public void snapTo(float degrees) {
		targetAngle = degrees;
		angle = degrees;
		// The timer is left as it is; if it is running, its next tick finds the swing at rest and
		// stops it.
		velocity = 0;
		apply();
	}
}
