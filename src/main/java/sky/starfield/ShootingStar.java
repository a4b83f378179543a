/*
 * Animates one shooting star: a quad fading from half-opaque white to transparent, turned to
 * follow a random straight path across its ShootingStarField. Constructing it picks the path and
 * adds it to the field. start() then moves it on each 33 ms tick, and once progress passes 1,
 * finish() detaches it from the timer and the field.
 */
package sky.starfield;

import lib.core.FloatRange;
import kit.core.color.ColorUtil;
import app.common.geom.LineSegment;
import app.render.gl.ColorQuad;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;
import rs.lib.util.RandomUtil;

public class ShootingStar extends ColorQuad {
	private EventListener<Event> frameListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			// Elapsed milliseconds times speedFactor per second: 3 ticks give 3 * 33 / 1000 * 2000
			// = 198 units, which is progress 0.2 on a 990-unit path.
			float t = timer.getCurrentCount() * timer.getDelay() / 1000f * speedFactor;

			progress = t / trajectory.getLength();
			setX(trajectory.start.getX() + trajectory.getDx() * progress);
			setY(trajectory.start.getY() + trajectory.getDy() * progress);
			if (progress > 1) finish();
		}
	};
private float spawnHeight = 150;
private float speedFactor = 2000f;
private float progress = 0;
private ShootingStarField stars;
private Timer timer;
private LineSegment trajectory;

public ShootingStar(ShootingStarField stars) {
	setVertex(0, -0.4f, -spawnHeight / 2);
	setVertex(1, 0.4f, -spawnHeight / 2);
	setVertex(2, -0.5f, spawnHeight / 2);
	setVertex(3, 0.5f, spawnHeight / 2);
	int c1 = ColorUtil.withAlpha(0xffffff, 0.5f);
	int c2 = ColorUtil.withAlpha(0xffffff, 0f);
	setVertexColorArgb(0, c1);
	setVertexColorArgb(1, c1);
	setVertexColorArgb(2, c2);
	setVertexColorArgb(3, c2);

	this.stars = stars;
	this.timer = new Timer(33);
	this.trajectory = createTrajectory();
	setRotation((float)((trajectory.getAngle() + 90) / 180 * Math.PI));

	stars.addChild(this);
	stars.addStar(this);
}

private LineSegment createTrajectory() {
    float adeg = RandomUtil.inRange(new FloatRange(20, 70));
    double x0r = Math.random();
    float x0 = (float)(x0r * stars.getWidth());

    float x1;
    // From the right half the path heads left, and the angle is mirrored to 180 - adeg, so 30
    // becomes 150.
    if (x0 > stars.getWidth() / 2) {
 		x1 = 0;
        adeg += ((90 - adeg) * 2);
    }
    else {
 		x1 = stars.getWidth();
    }

    float at = (float)Math.tan(adeg * Math.PI / 180);
	float y1;
	float y2 = stars.getHeight();
	float dy = (x1 - x0) * at;
	float ady = Math.abs(dy);
	float ah = stars.getHeight();

	// A path that would pass y = height before reaching the side edge is cut there instead: x0
	// 800, angle 150 and height 300 give x1 = 800 - 300 * 1.732 = 280.
	if (at == 0 || ady < ah)
	{
		y1 = dy;
	}
	else {
		float cot = 1 / at;
		x1 = x0 + (y2 - 0) * cot;
		y1 = y2;
	}

    return new LineSegment(x0, 0, x1, y1);
}

public void finish() {
	timer.stop();
	timer.getOnTick().remove(frameListener);
	stars.removeChild(this);
	stars.removeStar(this);
}

public void start() {
	// Places the star once before the first tick; the listener ignores its event, so null is
	// accepted.
	frameListener.onEvent(null);
	timer.getOnTick().add(frameListener);
	timer.start();
}

}
