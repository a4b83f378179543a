/*
 * Moves a train and its vans along the track in per-millisecond steps. While state2 is 0, advance
 * drives it: approachTarget eases speed toward targetSpeed or brakes onto targetPosition, and
 * advance2 moves x. Reaching the target sets state2 to 3 and arms stopTimer; when that runs out,
 * beginStop sets state2 to 4 and arms departureTimer; when that runs out, resetMoving sets off
 * again. A touch either brakes the moving train or restarts a stopping one. Timers use -1 for "not
 * armed", and stoppedEvents fires only when the stopped flag flips.
 */
package app.stage.train;

import java.util.ArrayList;
import java.util.Iterator;


import app.render.gl.AppMotionEvent;
import app.scene.state.VehicleSprite;
import rs.lib.mp.event.Signal;
import rs.lib.mp.pixi.DisplayObjectContainer;
import yo.lib.gl.stage.landscape.LandscapeView;

public class Train extends VehicleSprite {
	private boolean braking;
	private long departureDelay;
	private long departureTimer;
	private long idleDuration;
	private final Signal<Boolean> stoppedEvents;
	private long stopDuration;
	private long stopTimer;
	private boolean stopped;
	private long stoppedDuration;
	private long stoppedTimer;
	private float targetPosition;
	private float totalVanWeight;
	private final String trainType;
	private final ArrayList<TrainCar> vans;

	public Train(LandscapeView landscapeView, String type) {
		super(landscapeView, new DisplayObjectContainer(), 1.0f);
		this.trainType = type;
		this.stoppedEvents = new Signal<>();
		this.targetPosition = Float.NaN;
		this.departureTimer = -1;
		this.stopTimer = -1;
		this.stoppedTimer = -1;
		this.idleDuration = 60000;
		this.stopDuration = 3000;
		this.departureDelay = 2000;
		this.stoppedDuration = 4000;
		this.vans = new ArrayList<>();
		// Base acceleration scales with the view, so at vectorScale 2 it is 0.0002 per ms per ms.
		setAcceleration(getVectorScale() * 1.0E-4f);
		setDefaultAcceleration(getAcceleration());
		setMovable(true);
		setInteractive(true);
	}

	private final void approachTarget(long dt) {
		float speed2 = getAcceleration();
		if (!Float.isNaN(this.targetPosition)) {
			// Multiplying by direction makes dist positive while the target is still ahead: with
			// direction -1, target 100 and x 150, dist is 50.
			float dist = (this.targetPosition - getX()) * ((float) getDirection());
			// At or past the target, the train snaps to it, drops to zero speed, clears the target
			// and arms stopTimer with stopDuration (3000 ms unless changed).
			if (!(dist > 0.0f)) {
				setX(this.targetPosition);
				this.speed = 0.0f;
				setTargetSpeed(0.0f);
				this.targetPosition = Float.NaN;
				setState2(3);
				this.stopTimer = this.stopDuration;
			} else if (dist < this.speed * this.speed / speed2 / 2.0f) {
				// too close to stop at the current rate: brake harder to halt at the target
				speed2 = this.speed * this.speed / dist / 2.0f;
				// The local rate becomes v²/(2·dist), so speed 2 with 10 left gives 0.2; the new
				// target speed is a crawl of vectorScale/100 per ms.
				setTargetSpeed(getVectorScale() * 10.0f / ((float) 1000));
				if (!this.stopped) {
					stopFor(500);
				}
			}
		}
		// A NaN target speed means the current speed is kept.
		if (!Float.isNaN(getTargetSpeed()) && this.speed != getTargetSpeed()) {
			boolean ascending = this.speed < getTargetSpeed();
			if (!ascending) {
				speed2 = -speed2;
			}
			float speedChange = speed2 * ((float) dt);
			float newDist = getTargetSpeed() - (this.speed + speedChange);
			boolean targetAhead = true;
			boolean increasing = speed2 > 0.0f;
			if (!(newDist > 0.0f)) {
				targetAhead = false;
			}
			// If the step would overshoot, the speed clamps to the target. Example: speed 1,
			// target 0, rate 0.01, dt 200 gives a change of -2 and newDist 1, so targetAhead is
			// true and increasing is false, and the speed is set to 0.
			if (increasing == targetAhead) {
				this.speed += speedChange;
				return;
			}
			this.speed = getTargetSpeed();
			// Coming to rest after a touch-brake arms departureTimer with idleDuration (60000 ms),
			// so the train sets off on its own later.
			if (getTargetSpeed() == 0.0f) {
				setState2(1);
				if (this.braking) {
					this.braking = false;
					this.departureTimer = this.idleDuration;
				}
			}
		}
	}

	private final void advance2(long dt) {
		setX(getX() + (this.speed * ((float) dt) * ((float) getDirection())));
	}

	private final void beginStop() {
		this.stopTimer = -1;
		stopFor(4000);
		this.departureTimer = this.departureDelay;
		setState2(4);
	}

	/**
	 * The event fires only on change, but every true call re-arms stoppedTimer, so stopFor while
	 * already stopped extends the time without a new event.
	 */
	private final void setStopped(boolean value) {
		if (this.stopped != value) {
			this.stopped = value;
			this.stoppedEvents.dispatch(Boolean.valueOf(value));
		}
		if (value) {
			this.stoppedTimer = this.stoppedDuration;
		}
	}

	@Override
	public int getState() {
		return super.getState();
	}

	@Override
	public int getState2() {
		return super.getState2();
	}

	@Override
	public void resetMoving() {
		super.resetMoving();
		setAcceleration(getDefaultAcceleration());
		// Restarts with the inherited travelLength as the speed to reach.
		setTargetSpeed(this.travelLength);
	}

	public final Signal<Boolean> getStoppedEvents() {
		return this.stoppedEvents;
	}

	public final boolean isStopped() {
		return this.stopped;
	}

	public final String getTrainType() {
		return this.trainType;
	}

	public final boolean isMoving() {
		return getState2() == 3 || getState2() == 1;
	}

	/**
	 * setStopped copies this value into stoppedTimer.
	 */
	public final void stopFor(long dt) {
		this.stoppedDuration = dt;
		setStopped(true);
	}

	public final void setStopDuration(long value) {
		this.stopDuration = value;
	}

	public final void setDepartureDelay(long value) {
		this.departureDelay = value;
	}

	@Override
	public void setState(int value) {
		super.setState(value);
		// The vans re-apply mirroring on each state change, so tagged parts follow the train's
		// current direction.
		Iterator<TrainCar> it = this.vans.iterator();
		while (it.hasNext()) {
			it.next().refreshMirror();
		}
	}

	@Override
	public void setState2(int value) {
		super.setState2(value);
		// Returning to state2 0 cancels any pending departure and braking.
		if (value == 0) {
			this.departureTimer = -1;
			this.braking = false;
		}
	}

	public final void setTargetPosition(float x) {
		this.targetPosition = x;
	}

	/**
	 * Each van sits at the summed weight of the vans before it, so weights 30 and 40 put the third
	 * van at x 70. totalVanWeight becomes 70 plus its own weight.
	 */
	public final void addVan(TrainCar newVan) {
		float weight = 0.0f;
		Iterator<TrainCar> it = this.vans.iterator();
		while (it.hasNext()) {
			weight += it.next().getWeight();
		}
		newVan.setX(weight);
		newVan.updateMirror();
		getParentContainer().addChild(newVan);
		this.vans.add(newVan);
		this.totalVanWeight = weight + newVan.getWeight();
	}

	@Override
	public void advance(long dt) {
		super.advance(dt);
		if (getState2() == 0) {
			approachTarget(dt);
			if (this.speed != 0.0f) {
				advance2(dt);
				// The train is done only when its full length, vans included, has passed the left
				// limit in state 1 or the right limit in state 2.
				if (getState() == 1 && getX() + this.totalVanWeight < getLeftLimit() || getState() == 2 && getX() - this.totalVanWeight > getRightLimit()) {
					stopMoving();
				}
				return;
			} else {
				return;
			}
		} else {
			// stopTimer takes priority; departureTimer counts only when no stop is pending.
			if (this.stopTimer != -1) {
				this.stopTimer -= dt;
				if (this.stopTimer < 0) {
					this.stopTimer = -1;
					beginStop();
				}
			} else if (!(this.departureTimer == -1 || (this.departureTimer = this.departureTimer - dt) >= 0)) {
				this.departureTimer = -1;
				resetMoving();
			}
		}
		// This point is reached only when state2 is not 0, because the driving branch returns
		// earlier.
		if (this.stoppedTimer != -1 && (this.stoppedTimer = this.stoppedTimer - dt) < 0) {
			this.stoppedTimer = -1;
			setStopped(false);
		}
	}

	@Override
	protected void onMotionEvent(AppMotionEvent e) {
		super.onMotionEvent(e);
		this.braking = false;
		// A touch on a train that is already braking to zero restarts it instead.
		if (getTargetSpeed() == 0.0f) {
			resetMoving();
			stopFor(4000);
			return;
		}
		// The braking rate is set so the train halts within about 50·vectorScale: at vectorScale 1
		// and speed 2 it is 4/50/2 = 0.04, well above the 0.0001 floor.
		setAcceleration(Math.max(getVectorScale() * 1.0E-4f, (this.speed * this.speed) / (((float) 50) * getVectorScale()) / 2.0f));
		setTargetSpeed(0.0f);
		this.braking = true;
		if (Math.abs(this.speed / getVectorScale()) > 0.12) {
			stopFor(500);
		}
	}

	@Override
	protected void updateLighting() {
	}

	// the train's own motion: speed and acceleration along the track (px per ms), the speed it
	// heads for (NaN: keeps its speed)
	public float speed;
	private float acceleration;
	private float defaultAcceleration;
	private float targetSpeed = Float.NaN;
	private boolean movable;

	public final float getAcceleration() {
		return this.acceleration;
	}

	public final void setAcceleration(float value) {
		this.acceleration = value;
	}

	public final float getDefaultAcceleration() {
		return this.defaultAcceleration;
	}

	public final void setDefaultAcceleration(float value) {
		this.defaultAcceleration = value;
	}

	public final float getTargetSpeed() {
		return this.targetSpeed;
	}

	public final void setTargetSpeed(float value) {
		this.targetSpeed = value;
	}

	public final boolean isMovable() {
		return this.movable;
	}

	public final void setMovable(boolean value) {
		this.movable = value;
	}
}
