/*
 * Flies one bird sprite along random straight paths across the nest's area. generate picks a start
 * and an end, or continues from the current position. It then sets a velocity that advancePosition
 * bends toward the end each step. tick measures elapsed time, steps sprite frames (pausing on
 * perches), moves the bird and reports to the nest's onPathFinished once progress reaches the path
 * length. The tuning values are the nest's public fields, read afresh at each step.
 */
package app.bird;

import rs.lib.mp.Debug;

import engine.core.Log2;
import app.render.gl.Engine;
import app.render.gl.FrameAnimation;
import rs.lib.mp.color.VectorUtils;

public class Bird {

	public String kind = "crow";
	public boolean dead;

	private boolean perched;
	private boolean inFlight;
	private boolean active;

	private Vec3 position;
	/**
	 * startPos and endPos fix the current path. position moves between them, and its z is
	 * interpolated from progress instead of steered.
	 */
	private Vec3 endPos, startPos;
	private Vec3 velocity;
	private Vec3 heading;
	private Vec3 pathVector;

	/** speed of flight */
	private float speed;
	private float speedFactor;
	/**
	 * wayLengthSq is the squared xy length of the path. wayPassedLengthSq is the squared
	 * projection of the distance travelled onto pathVector; the path ends once it reaches
	 * wayLengthSq.
	 */
	private float wayLengthSq;
	private float wayPassedLengthSq;
	private float scale;

	private boolean lastFlipped;
	private boolean flipped;
	// flight decisions
	private float flightProgress;
	/**
	 * Counts perches completed, compared in advanceFrame against the flaps earned by
	 * flightProgress.
	 */
	private float flapCount;

	// time to stay on the perch
	private long perchTime;
	private long lastTime;
	private boolean generated;

	private float degreesPerRadian = 57.29578f;
	private float radiansPerDegree = 0.017453292f;
	/**
	 * Each tick adds 1 to ticks. A frame advances when ticks reaches nextTick, which then grows by
	 * interval.
	 */
	private float ticks = 0f;
	private float interval = 1f;
	private float nextTick = 0;
	private int color = 0xffffff;

	private Vec3 tmpVec = new Vec3();
	private BirdsNest nest;
	private FrameAnimation sprite;
	private BirdSound sound;

	public Bird (BirdsNest nest, FrameAnimation s) {
		this.nest = nest;
		this.sprite = s;
		heading = new Vec3(0, 1, 0);
		lastTime = 0;
		sprite.setFrame((int)(Math.random() * sprite.getFrames().length));
		float framesPerSecond = 20f / Debug.timeScale;
		// After nest init, frameRate is 40/timeScale, so interval is 2 and the frame advances on
		// every second tick.
		interval = nest.getFrameRate() / framesPerSecond;
		if (nest.getSoundEffect() != null) sound = new BirdSound(this);
	}

	/**
	 * true gives an x just outside the left or right edge; false gives a whole number inside. With
	 * width 100 and margin 10 that is floor(r*90)+10, i.e. 10 to 99.
	 */
	private float randomX (boolean horizontalOrVertical) {
		if (horizontalOrVertical) {
			if (Math.random() < .5)
				return -nest.margin;
			else
				return nest.getWidth() + nest.margin;
		} else {
			return (float)(Math.floor(Math.random() * (nest.getWidth() - nest.margin)) + nest.margin);
		}
	}

	private float randomY (boolean horizontalOrVertical) {
		if (horizontalOrVertical) {
			if (Math.random() < .5)
				return -nest.margin;
			else
				return nest.getHeight() + nest.margin;
		} else {
			return (float)(Math.floor(Math.random() * (nest.getHeight() - nest.margin)) + nest.margin);
		}
	}

	/**
	 * true yields an off-screen point: t=0 is beside the left or right edge, t=1 is above or
	 * below, and t=2 is an outside corner. false yields a point inside the area.
	 */
	private Vec3 randomPoint (boolean horizontalOrVertical) {
		float z = randomZ();
		float x, y;
		if (horizontalOrVertical) {
			float t = (float)Math.floor(Math.random() * 3);
			if (t == 0) {
				x = randomX(horizontalOrVertical);
				y = randomY(!horizontalOrVertical);
			} else if (t == 1) {
				x = randomX(!horizontalOrVertical);
				y = randomY(horizontalOrVertical);
			} else {
				x = randomX(horizontalOrVertical);
				y = randomY(horizontalOrVertical);
			}
		} else {
			x = randomX(horizontalOrVertical);
			y = randomY(horizontalOrVertical);
		}

		return new Vec3(x, y, z);
	}

	private void resetPerchTime() {
		perchTime = (long)Math.floor(Math.random() * nest.maxPerchTime);
	}

	private void randomSpeedFactor () {
		// A whole number from minHeight up to below maxHeight. advancePosition divides the pull
		// toward the end by it, so larger values steer more weakly.
		speedFactor = (float)(Math.floor(Math.random() * (nest.maxHeight - nest.minHeight)) + nest.minHeight);
	}

	private float randomZ() {
		return (float)(nest.boundsSize * Math.random());
	}

	/**
	 * Wrapping past the last frame counts one completed flap loop in flightProgress.
	 */
	private void advanceFrame() {
		int di = sprite.getFrameIndex2();
		int ni = di + 1;
		if (ni == sprite.getFrames().length) {
			ni = 0;
			flightProgress += 1;
		}
		sprite.setFrame(ni);
		
		if (sprite.getFrameIndex2() == nest.perchFrame) {
			// With flapRate .05 one flap is earned every 20 loops. A bird perches if it owes
			// flaps, is at or above speedLimit, or its turn from heading is within maxTurnAngle.
			int flaps = (int)Math.floor(flightProgress * nest.flapRate);

			if (flapCount < flaps) {
				perched = true;
			} else if (speed >= nest.speedLimit) {
				perched = true;
			} else {
				// heading is (0,1,0), so after normalizing, the dot product is the cosine of the
				// turn angle. inFlight keeps this step's advancePosition from normalizing again.
				velocity.normalize();
				inFlight = true;

				double dp = heading.dot(velocity);
				double a = degreesPerRadian * Math.acos(dp);
				if (a <= nest.maxTurnAngle) {
					perched = true;
				}
			}

			if (perched) {
				// A perching bird holds the frame before perchFrame until tick's countdown of
				// perchTime ends.
				sprite.setFrame(nest.perchFrame - 1);
				resetPerchTime();
			}
		}
	}

	/**
	 * Only marks the bird and detaches its sprite; removing it from the nest's list is left to
	 * onPathFinished.
	 */
	public void kill() {
		dead = true;
		setActive(false);
		nest.removeChild(sprite);
		if (sound != null) sound.release();
	}

	public void regenerate() {
		generate();
	}

	public void generate() {
		Vec3 v1, v2;

		boolean lastFlipped2;
		boolean flipped2;
		// Retries until start and end differ in x or y, because a zero-length pathVector would
		// make normalize divide by zero.
		do {
			if (!generated) {
				v1 = randomPoint(lastFlipped2 = Math.random() < .5);
				v2 = randomPoint(flipped2 = Math.random() < .5);
				
			} else {
				v1 = new Vec3(position.x, position.y, position.z);
				lastFlipped2 = flipped;
				v2 = randomPoint(flipped2 = !lastFlipped);
			}
			pathVector = v2.subtract(v1);
			// z is dropped so that path length and progress are measured in the xy plane only.
			pathVector.z = 0;
			wayLengthSq = pathVector.lengthSquared();
		} while (wayLengthSq == 0);
		randomSpeedFactor();
		lastFlipped = lastFlipped2;
		flipped = flipped2;

		pathVector.normalize();

		if (v1.z < 0 || v1.z > nest.boundsSize) {
			Log2.log("UNEXPECTED v1.z=" + v1.z);
		}

		if (v2.z < 0 || v2.z > nest.boundsSize) {
			Log2.log("UNEXPECTED v2.z=" + v2.z);
		}

		startPos = v1.copy();
		endPos = v2.copy();

		position = v1.copy();
		wayPassedLengthSq = 0;

		// Speed and the initial velocity are set only on the first path; later paths keep the
		// current speed and velocity.
		if (!generated) {
			// speed
			speed = (float)Math.floor(Math.random() * (nest.maxSpeed - nest.minSpeed) + nest.minSpeed);
			velocity = pathVector.copy();

			// Turns the start velocity off the path direction by minAngle to maxAngle degrees, to
			// a random side, so the pull toward the end bends the flight into a curve.
			float f = (float)(radiansPerDegree * (Math.random() * (nest.maxAngle - nest.minAngle) + nest.minAngle));
			if (Math.random() < .5) f = -f;

			float t = velocity.x;
			float c = velocity.y;
			// rotate angle
			velocity.x = (float)(t * Math.cos(f) - c * Math.sin(f));
			velocity.y = (float)(t * Math.sin(f) + c * Math.cos(f));
		}

		inFlight = false;
		flapCount = 0;
		perched = false;
		flightProgress = 0;
		resetPerchTime();

		// One step right away puts the sprite on its path before the first tick.
		advancePosition(1);
		generated = true;
		if (sound != null) sound.restart();
	}

	public void tick () {
		if (!generated) {Log2.log("Bird.tick(), not generated"); return;}
		// The first tick only starts the clock, so its passed is 0.
		if (lastTime == 0) lastTime = System.currentTimeMillis();
		long now = System.currentTimeMillis();
		long passed = now - lastTime;
		lastTime += passed;
		
		if (wayPassedLengthSq >= wayLengthSq) {
			nest.onPathFinished(this);
			return;
		}
		if (perched) {
			perchTime -= passed / Debug.timeScale;
			if (perchTime <= 0) {
				flapCount += 1;
				perched = false;
			}
		} else {
			ticks++;
			if (ticks >= nextTick) {
				nextTick += interval;
				advanceFrame();
			}
		}
		if (sound != null) sound.advance(passed);
		// steps is distance in units: 25 ms at speed 80 and timeScale 1 gives 2.
		advancePosition(passed / 1000f * speed / Debug.timeScale);
		// Cleared so the next step normalizes velocity before scaling it.
		inFlight = false;
	}

	public void applyTint() {
		// The bird's tint, then the nest's light and mist; the nest's matrix is left as it is.
		float[] m = VectorUtils.INSTANCE.colorTransform(color, Engine.instance.getRenderer().getTempMatrix());
		VectorUtils.multiply(m, nest.identityMatrix);
		sprite.setColorTransform(m);
	}

	public FrameAnimation getSprite () {
		return sprite;
	}
	
	public BirdsNest getNest () {
		return nest;
	}

	/**
	 * Reactivation resets lastTime, so the inactive time does not count as one large passed.
	 */
	public void setActive (boolean b) {
		if (active == b) return;
		active = b;
		if (active) this.lastTime = System.currentTimeMillis();
	}

	/**
	 * Velocity is brought to length steps (after normalizing unless inFlight). A pull of
	 * steps/speedFactor toward endPos is added, and only x and y move.
	 */
	private void advancePosition (float steps) {
		Vec3 a = tmpVec;

		a.x = endPos.x - position.x;
		a.y = endPos.y - position.y;
		a.z = endPos.z - position.z;
		a.normalize();
		a.scale(steps / speedFactor);

		if (!inFlight) velocity.normalize();
		if (steps != 0) velocity.scale(steps);
		velocity.add(a);

		position.x += velocity.x;
		position.y += velocity.y;
		
		a.x = position.x - startPos.x;
		a.y = position.y - startPos.y;
		a.z = 0;
		
		float dp = pathVector.dot(a);
		// pathVector has unit length, so this is dp². On a 100-long path (wayLengthSq 10000), dp
		// 50 gives 2500, a percent of 0.25 for z.
		wayPassedLengthSq = pathVector.lengthSquared() * dp * dp;
		float percent = Math.max(0, wayPassedLengthSq / wayLengthSq);
		percent = Math.min(1, percent);
		position.z = startPos.z + percent * (endPos.z - startPos.z);

		if (position.z < 0) {
			Log2.log("WARNING: m_vecPosition.z=" + position.z +
					"\nm_start.z=" + startPos.z + ", m_finish.z=" + endPos.z +
					", m_wayPassedLengthSq=" + wayPassedLengthSq +
					", m_wayLengthSq=" + wayLengthSq);
		}
		if (position.z > nest.boundsSize) {
			Log2.log("WARNING: m_vecPosition.z=" + position.z + 
					"\nm_start.z=" + startPos.z + ", m_finish.z=" + endPos.z +
					", m_wayPassedLengthSq=" + wayPassedLengthSq +
					", m_wayLengthSq=" + wayLengthSq);
		}

		// Depth picks the size: z 50 of boundsSize 200 with speedScale 1 gives scale 0.25, capped
		// at speedScale.
		float dz = position.z / nest.boundsSize;
		if (dz > 1) dz = 1;
		scale = nest.speedScale * dz;
		if (scale < 0) {
			scale = (float)Math.abs(scale);
		}

		if (scale > nest.speedScale * 2) {
			Log2.log("PTERO: " + scale + " " + position.z + " " + wayPassedLengthSq + " " + wayLengthSq +
			", m_start.z=" + startPos.z +
			", m_finish.z=" + endPos.z);
		}

		sprite.setX(position.x);
		sprite.setY(position.y);
		sprite.setScaleX(scale);
		sprite.setScaleY(scale);
	}

	public Vec3 getPosition () {
		return position;
	}

	public void setColor (int i) {
		// Equal colours are skipped. A new bird holds 0xffffff, so a seagull's 0xfffffe still
		// triggers a tint.
		if (color == i) return;
		this.color = i;
		applyTint();
	}
}
