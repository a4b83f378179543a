package rs.lib.gl.animation;

import android.os.SystemClock;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;
import rs.lib.mp.u.DisplayObject;

/**
 * Sways a display object (a palm) about its pivot as a damped spring with a natural period,
 * leaning toward the force (degrees) the wind gives it. damping is the share of the swing kept
 * per second. setPaused(true) runs it, as LeafSwayAnimator does.
 */
public class SwayAnimation {
	private static final long FRAME_MS = 25;

	private DisplayObject target;
	private String name;
	private final Timer timer = new Timer(FRAME_MS);
	private float period = 4;
	private float damping = 0.9f;
	private float force;
	private float angle;
	private float velocity;
	private long lastTime;
	private final EventListener<Event> onTick = e -> tick();

	public SwayAnimation(DisplayObject target) {
		this.target = target;
		timer.getOnTick().add(onTick);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPeriod(float seconds) {
		this.period = seconds;
	}

	public void setDamping(float damping) {
		this.damping = damping;
	}

	public void setForce(float degrees) {
		this.force = degrees;
	}

	public void setPaused(boolean play) {
		if (play == timer.isRunning()) return;
		if (play) {
			lastTime = SystemClock.uptimeMillis();
			timer.start();
		} else {
			timer.stop();
		}
	}

	private void tick() {
		long now = SystemClock.uptimeMillis();
		float dt = Math.min(now - lastTime, 100) / 1000f;
		lastTime = now;
		float w = (float) (2 * Math.PI / period);
		velocity = (velocity + (force - angle) * w * w * dt) * (float) Math.pow(damping, dt);
		angle += velocity * dt;
		if (target != null) target.setRotation((float) Math.toRadians(angle));
	}

	public void dispose() {
		timer.stop();
		timer.getOnTick().remove(onTick);
		timer.dispose();
		target = null;
	}
}
