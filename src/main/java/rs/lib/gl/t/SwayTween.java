package rs.lib.gl.t;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.u.DisplayObject;
import rs.lib.time.Ticker;

/**
 * Tilts a display object towards an angle (degrees) on a damped spring, frame by frame on its own
 * ticker while enabled; disabled, it springs back to upright and then stops ticking.
 */
public class SwayTween {
	private final DisplayObject target;
	private String name;
	private float stiffness = 20;
	private float damping = 0.9f;
	/** The largest tilt either way, in degrees. */
	public float limit = 90;

	private float angle = 0;
	private float current = 0;
	private float speed = 0;
	private boolean enabled = false;
	private Ticker ticker;

	private final EventListener<Event> tickListener = e -> step(ticker.delta / 1000f);

	public SwayTween(DisplayObject target) {
		this.target = target;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setStiffness(float value) {
		stiffness = value;
	}

	public void setDamping(float value) {
		damping = value;
	}

	/** The rest angle (degrees) the spring pulls towards while enabled. */
	public void setAngle(float value) {
		angle = value;
	}

	public void setEnabled(boolean value) {
		if (enabled == value) return;
		enabled = value;
		if (value) startTicking();
	}

	public boolean isEnabled() {
		return enabled;
	}

	private void startTicking() {
		if (ticker != null) return;
		ticker = new Ticker();
		ticker.onTick.add(tickListener);
	}

	private void stopTicking() {
		if (ticker == null) return;
		ticker.dispose();
		ticker = null;
	}

	private void step(float dt) {
		// Long frames (after a pause) are cut to 0.1 s so the spring doesn't jump.
		dt = Math.min(dt, 0.1f);
		float goal = enabled ? angle : 0;
		speed += stiffness * (goal - current) * dt;
		speed *= (float)Math.pow(damping, dt * 60);
		current += speed * dt;
		current = Math.max(-limit, Math.min(limit, current));
		target.setRotation((float)(current * Math.PI / 180));
		if (!enabled && Math.abs(current) < 0.01f && Math.abs(speed) < 0.01f) {
			current = 0;
			speed = 0;
			target.setRotation(0);
			stopTicking();
		}
	}

	public void dispose() {
		stopTicking();
		enabled = false;
	}
}
