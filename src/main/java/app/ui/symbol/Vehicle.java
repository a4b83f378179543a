/*
 * Base car sprite that drives along a lane, follows the nearest car ahead and stops at target
 * points. In state2 0, advance sets a target speed and acceleration from the stop target and the
 * gap to the leader, then moves. In state2 1, it counts down the park and wait timers and resumes
 * through resetMoving. The leader is observed through its stateSignal, so a halting leader gives
 * this car a random restart delay. adjustLocation moves a proposed position so it does not overlap
 * cars going the same way.
 */
package app.ui.symbol;

import java.util.ArrayList;

import app.beacon.BeaconSprite;
import app.landscape.actors.Placement;
import app.landscape.actors.StreetLife;
import app.landscape.actors.ZoneBounds;
import app.scene.state.CarSprite;
import app.scene.state.IndexedState;

import lib.core.FloatRange;
import app.render.gl.AppMotionEvent;
import rs.lib.mp.event.Signal;

import rs.lib.gl.actor.ActorLink;
import rs.lib.gl.actor.TweenedDisplayObject;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.color.VectorUtils;
import rs.lib.util.RandomUtil;

public class Vehicle extends CarSprite {
	/**
	 * Length of the halt scheduled by a motion event while the car is driving, 60 to 90 s.
	 */
	private static final FloatRange stopDurationRange = new FloatRange(60000, 90000);

	/**
	 * This car's waitListener sits on the leader's stateSignal, so it has to be removed before the
	 * leader is replaced and on dispose.
	 */
	private Vehicle leader;

	protected BeaconSprite beaconLight;

	/**
	 * When the leader reports index 0 while this car is in state2 1, sets the restart delay:
	 * immediate with 20% chance, otherwise up to 2 s, with a 1% chance within that of 5 to 15 s.
	 */
	private EventListener waitListener = new EventListener<Event>() {
		public void onEvent(Event event) {
			IndexedState state = (IndexedState)event;
			if (state.getIndex() == 0 && getState2() == 1) {
				if (Math.random() < 0.2) {
					Vehicle.this.waitTimer = 0;
				}
				else {
					Vehicle.this.waitTimer = (long)(Math.random() * 2000);
					if (Math.random() < 0.01) {
						Vehicle.this.waitTimer = (long)((5 + Math.random() * 10) * 1000);
					}
				}
			}
		}
	};

	/**
	 * Carries the "poiStop" ActorLink sent when a stop target is passed.
	 */
	public Signal eventDispatcher = new Signal();

	private boolean waiting = false;
	private long waitTimer = -1;
	private long waitDuration = -1;
	/**
	 * NaN means there is no stop target.
	 */
	private float stopTargetX = Float.NaN;
	private long parkTimer = -1;
	/**
	 * minGap and safetyDistance are drawn per car and scaled; at view scale 2, minGap is 40 to 200
	 * and safetyDistance 100 to 200.
	 */
	private float minGap = 0;

	private float safetyDistance = 0;
	private ArrayList<Vehicle> nearbyVehicles = new ArrayList<Vehicle>();

	private boolean beaconEnabled = false;
	protected int paletteIndex = -1;

	public Vehicle(StreetLife streetLife, String symbolId) {
		super(streetLife, symbolId, 0.85f);
		float rayScale = landscapeView.getViewScale();
		minGap = (float)((20 + Math.random() * 80) * rayScale);
		safetyDistance = (float)((50 + Math.random() * 50) * rayScale);
        setHeadLightOffset(35, 12);
	}

	/**
	 * Keeps other cars going the same way that lie ahead: greater x when direction is 1, otherwise
	 * not greater. Returns the closest by absolute x distance, or null when there is none.
	 */
	private Vehicle findNearestVehicle() {
		Vehicle nearestVehicle = null;
		float nearestDistance = Float.MAX_VALUE;
		ArrayList<TweenedDisplayObject> children = this.currentLane.area.getListeners();
		int i = 0;
		for (int n = children.size(); i < n; i++) {
			TweenedDisplayObject child = children.get(i);
			if (!(child instanceof Vehicle)) continue;
			Vehicle vehicle = (Vehicle)child;
			if (this == vehicle || getDirection() != vehicle.getDirection()) continue;
			if ((vehicle.getX() > getX()) != (getDirection() == 1)) continue;

			float distance = Math.abs(vehicle.getX() - getX());
			if (nearestVehicle == null || distance < nearestDistance) {
				nearestDistance = distance;
				nearestVehicle = vehicle;
			}
		}

		return nearestVehicle;
	}

	private void dispatchStopEvent() {
		ActorLink actorLink = new ActorLink("poiStop", this);
		eventDispatcher.dispatch(actorLink);
	}

	/**
	 * If the flasher has body and lamp children, the body gets the ambient tint. The lamp gets
	 * lightTint, or, when paletteIndex is set, colorTint filled from that index and multiplied by
	 * the ambient tint.
	 */
	@Override
	protected void updateLighting() {
		super.updateLighting();
		DisplayObject cabin = getParentContainer().findDob("cabin");
		if (cabin != null) {
			applyColorTo(cabin);
		}

		DisplayObject flasher = getParentContainer().findDob("flasher");
		if (flasher != null && flasher.isVisible()) {
			DisplayObject flasherBody = null;
			DisplayObject flasherLamp = null;

			if (flasher instanceof DisplayObjectContainer) {
				DisplayObjectContainer container = (DisplayObjectContainer)flasher;
				flasherBody = container.findDob("body");
				flasherLamp = container.findDob("lamp");
			}

			if (flasherBody != null) {
				flasher = flasherBody;
			}

			flasher.setColorTransform(ambientTint);

			if (flasherLamp != null) {
				float[] lampTint = lightTint;

				if (this.paletteIndex != -1) {
					lampTint = this.colorTint;

					VectorUtils.fill(lampTint, this.paletteIndex);
					VectorUtils.multiply(this.colorTint, this.ambientTint);
				}

				flasherLamp.setColorTransform(lampTint);
			}
		}

		if (beaconLight != null) updateLightPosition();
	}

	/**
	 * The listener is removed from the old leader before a new one is searched, so at most one
	 * leader holds this car's waitListener.
	 */
	@Override
	public void resetMoving() {
		super.resetMoving();
		onRebuild();

		if (leader != null) {
			leader.stateSignal.remove(waitListener);
		}

		leader = findNearestVehicle();

		if (leader != null) {
			leader.stateSignal.add(waitListener);
		}
	}

	@Override
	protected void startMoving() {
		this.waiting = false;
		this.waitTimer = -1;

		super.startMoving();
	}

	/**
	 * The beacon copies lightTint on each update, so its colour follows the current light tint.
	 */
	protected void updateLightPosition() {
		if (beaconLight == null) return;
		placeBeacon();
		VectorUtils.Companion.copy(this.lightTint, beaconLight.getColorTransform());
		beaconLight.redraw();
	}

	/**
	 * Shows or hides the beacon according to beaconEnabled and places it when shown; does nothing
	 * before a beacon exists.
	 */
	protected void playSoundEffects () {
		if (beaconLight == null) return;
		DisplayObject beaconLight = this.beaconLight;
		beaconLight.setVisible3(beaconEnabled);
		if (beaconEnabled) updateLightPosition();
	}

	/**
	 * A stop counts only if it lies ahead of a point 50·scale past the current position in the
	 * driving direction. With direction 1, scale 1 and position 100, a stop at 160 is kept; one at
	 * 140 leaves stopTargetX as NaN.
	 */
	public void setStopTarget(Placement stop) {
		float scale = landscapeView.getViewScale();

		stopTargetX = Float.NaN;
		if (stop == null) {
			return;
		}

		float dir = getDirection();
		float currentX = getPosition() + 50 * scale * dir;
		float targetX = stop.x;
		if ((targetX - currentX) * dir > 0) {
			stopTargetX = targetX;
		}
	}

	protected void applyColorTo(DisplayObject dob) {
		dob.setColorTransform(this.lightTint);
	}

	@Override
	protected void onInit() {
		super.onInit();
		applyVariant();
		playSoundEffects();
	}

	@Override
	public void onDispose() {
		if (leader != null) {
			leader.stateSignal.remove(waitListener);
		}

		super.onDispose();
	}

	public void setBeaconEnabled(boolean val) {
		if (beaconEnabled == val) {
			return;
		}

		beaconEnabled = val;
		playSoundEffects();
	}

	/**
	 * Orders the same-direction cars by x with an insertion loop. For each car that leaves too
	 * little room both behind and in front of it, value is moved to exactly margin behind that
	 * car. margin is the sum of the half lengths plus this car's safetyDistance. Example: lengths
	 * 130 and 380 and safety 60 give 315, so with direction 1 and v2 at 1000, a proposed 800
	 * becomes 685.
	 */
	@Override
	protected float adjustLocation(float value) {
		nearbyVehicles.clear();

		ZoneBounds zone = this.currentLane.area;
		int n_nearby = zone.getListeners().size();
		for (int i = 0; i < n_nearby; i++) {
			TweenedDisplayObject child = zone.getListeners().get(i);
			if (!(child instanceof Vehicle)) continue;
			Vehicle vehicle = (Vehicle)child;
			if (this == vehicle) continue;
			if (getDirection() != vehicle.getDirection()) continue;

			int insertAt;
			int n = nearbyVehicles.size();
			for (insertAt = 0; insertAt < n; insertAt++) {
				Vehicle nearbyVehicle = nearbyVehicles.get(insertAt);
				if ((vehicle.getX() > nearbyVehicle.getX()) == (vehicle.getDirection() == 1)) break;
			}

			nearbyVehicles.add(insertAt, vehicle);
		}

		float dir = getDirection();
		int n = nearbyVehicles.size();

		for (int i = 0; i < n; i++) {
			Vehicle v2 = nearbyVehicles.get(i);
			float deltaPos = v2.getX() - value;
			float margin = getLength() / 2 + v2.getLength() / 2 + safetyDistance;
			boolean isClear = deltaPos * dir - margin > 0;

			// enough room behind v2
			if (isClear) continue;

			// enough room in front of v2
			float deltaPos2 = value - v2.getX();
			float margin2 = getLength() / 2 + v2.getLength() / 2 + v2.safetyDistance;
			isClear = deltaPos2 * dir - margin2 > 0;
			if (isClear) continue;

			value = v2.getX() - margin * dir;
		}

		return value;
	}

	@Override
	public void advance (long time) {
		super.advance(time);

		float dir = getDirection();

		float scale = landscapeView.getViewScale();

		switch (getState2()) {
			case 0:
				float position = getPosition();

				float speed = travelLength;
				float acceleration = this.lightRange;
				if (waiting) {
					speed = 0;
				}

				// If the stop distance is below the braking distance vx²/(2·lightRange),
				// acceleration becomes vx²/(2·distance) and speed is capped at 0.01·scale.
				// Example: vx 2, lightRange 0.5 and distance 3 give braking distance 4, so
				// acceleration becomes 0.67.
				if (!Float.isNaN(stopTargetX)) {
					float stopDistance = (stopTargetX - position) * dir;
					// Once the target is passed, the method calls startMoving, clears the target,
					// dispatches poiStop and skips the move step.
					if (stopDistance < 0) {
						startMoving();
						stopTargetX = Float.NaN;
						dispatchStopEvent();
						return;
					}
					else if (stopDistance < this.vx * this.vx / this.lightRange / 2) {
						acceleration = this.vx * this.vx / stopDistance / 2;
						speed = Math.min(speed, 0.01f * scale);
					}
				}

				// Within safeFollowDistance = minGap + Δv²/(2·acceleration), speed is capped at
				// the leader's speed. If the closing speed cannot be shed before minGap,
				// acceleration becomes Δv²/(2·(gap − minGap)). Example: Δv 1, acceleration 0.5 and
				// minGap 30 give a follow distance of 31.
				boolean stopForLeader = false;
				if (leader != null) {
					float obstacleDistance = gapBetween(leader, this);
					float leaderBrakingDistance = this.vx - leader.vx;
					float safeFollowDistance = minGap + (leaderBrakingDistance * leaderBrakingDistance) / acceleration / 2;
					if (obstacleDistance <= safeFollowDistance) {
						speed = Math.min(speed, leader.vx);
						if ((leaderBrakingDistance > 0) && ((leaderBrakingDistance * leaderBrakingDistance) / acceleration / 2 > obstacleDistance - minGap)) {
							acceleration = leaderBrakingDistance * leaderBrakingDistance / (obstacleDistance - minGap) / 2;
						}

						stopForLeader = (speed <= this.vx) && (leader.getState2() == 1);
					}
				}

				moveValueTowards(time, speed, acceleration);

				updatePosition(time);

				// Near standstill, a pending wait starts its countdown from waitDuration, and a
				// stop behind a halted leader sets parkTimer.
				if (Math.abs(this.vx) < 0.0001f * scale) {
					if (waiting) {
						startMoving();
						waitTimer = waitDuration;
					}
					else if (stopForLeader) {
						// At scale 1 this gives 1000 to 1005 ms.
						parkTimer = (long)((1000 + Math.random() * 5) * scale);
						startMoving();
					}
				}
				break;

			case 1:
				if (parkTimer != -1) {
					parkTimer -= time;
					if (parkTimer < 0) {
						parkTimer = -1;

						playSoundEffect(null, 1f);
					}
				}

				// With no wait pending the method returns here, so the beacon is not advanced in
				// this case.
				if (waitTimer == -1) {
					return;
				}

				waitTimer -= time;
				if (waitTimer < 0) {
					waitTimer = -1;
					resetMoving();
				}

		}

		DisplayObject beaconLight = this.beaconLight;
		if ((beaconLight != null) && beaconLight.isVisible()) {
			this.beaconLight.advance(time);
		}
	}

	/**
	 * Bumper-to-bumper gap: centre distance minus both half lengths, with the positions swapped
	 * when front's direction is not 1. Example: 500 and 300 with lengths 130 give 70.
	 */
	static private float gapBetween(Vehicle front, Vehicle back) {
		float frontPos;
		float backPos;
		if (front.getDirection() == 1) {
			frontPos = front.getPosition();
			backPos = back.getPosition();
		}
		else {
			frontPos = back.getPosition();
			backPos = front.getPosition();
		}

		return frontPos - backPos - front.getLength() / 2 - back.getLength() / 2;
	}

	/**
	 * While driving, schedules a 60 to 90 s wait that begins once the car is at rest. In state 1,
	 * restarts unless a halted leader is within minGap.
	 */
	@Override
	protected void onMotionEvent(AppMotionEvent event) {
		super.onMotionEvent(event);

		if (getState2() == 0) {
			waiting = true;
			waitDuration = (long)RandomUtil.nextInRange(stopDurationRange);
		}

		if (getState2() == 1) {
			boolean canFollow = (leader != null) && (leader.getState2() == 1);
			if ((!canFollow) || (gapBetween(leader, this) > minGap)) {
				resetMoving();
			}
		}
	}

	private final int variant = Math.random() < 0.5 ? 0 : 1;
	private Point beaconOffset;

	/** The look of this vehicle, 0 or 1, drawn once (e.g. police or civil car). */
	public int getVariant() {
		return variant;
	}

	/** Subclasses pick their parts, sizes and colours here, once the vehicle is initialised. */
	protected void applyVariant() {
	}

	/** Subclasses draw their look afresh here each time the vehicle starts over. */
	public void onRebuild() {
	}

	/** Where the beacon light sits on the body, in symbol units. */
	protected void setBeaconOffset(float x, float y) {
		// The offset is scaled like the symbol, by the view scale times 0.85.
		float s = landscapeView.getViewScale() * 0.85f;
		beaconOffset = new Point(x * s, y * s);
		placeBeacon();
	}

	/**
	 * Does nothing until both a beacon and an offset exist, so setBeaconOffset may run before the
	 * beacon is created.
	 */
	private void placeBeacon() {
		if (beaconLight == null || beaconOffset == null) return;
		beaconLight.setX(beaconOffset.getX());
		beaconLight.setY(beaconOffset.getY());
	}

	/** The symbol's own display tree, the parts its variants show and hide. */
	protected DisplayObjectContainer getContentContainer() {
		return getParentContainer();
	}
}
