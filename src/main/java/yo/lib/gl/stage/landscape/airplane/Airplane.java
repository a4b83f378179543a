/*
 * Animates one airplane crossing the landscape. The spawner sets its size, speed, tilt and side,
 * and each advance call moves it along its rotation while easing speed and turn rate toward their
 * targets. On the first frame after init, startListener switches it to flying, raises the target
 * speed and arms one to three full loops measured against its starting angle. When the last loop
 * ends it goes idle and flies straight, and once idle and wholly past the edge it is heading for,
 * it disposes itself. changeListener, registered in onInit and removed in onRelease, keeps its
 * tint in step with the stage light.
 */
package yo.lib.gl.stage.landscape.airplane;

import app.core.time.StageChanges;
import core.util.Facing;
import app.render.gl.AppMotionEvent;
import rs.lib.mp.event.Signal;
import rs.lib.mp.event.DataEvent;
import rs.lib.gl.control.FrameListenerRegistry;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.util.MathUtil;
import rs.lib.util.RandomUtil;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.LandscapeWeatherLayer;

public class Airplane extends LandscapeWeatherLayer {
	private static int airplaneCount;
	public static int idleState = 0;
	public static int flyingState = 1;
	protected int flightState;
	public float speed;
	public float targetSpeed;
	public float acceleration;
	public float turnSpeed;
	public float targetTurnSpeed;
	public float turnAcceleration;
	public float altitudeRange;
	public float altitudeFactor;
	/**
	 * Once parameters have initialized
	 */
	private boolean initialized;
	/**
	 * Rotation in [0, 2π) taken when the turn is armed; crossing it again counts one finished
	 * loop.
	 */
	private float targetAngle;
	/**
	 * Turn phase. Expected values are 1, 2, ... N to execute from N to 1 turns.
	 * When finished - flightState is set to idle
	 */
	private int turnPhase;
	private FrameListenerRegistry frameListeners;

	public Airplane(LandscapeView landscapeView, DisplayObjectContainer mc) {
		super (landscapeView, mc);
		new Signal<>();
		this.flightState = idleState;
		this.speed = 0.05F;
		this.targetSpeed = 0.05F;
		this.acceleration = 0.00020000001F;
		this.turnSpeed = 0;
		this.targetTurnSpeed = 0;
		this.turnAcceleration = 1.7453293e-06F;
		this.altitudeRange = 1000;
		this.altitudeFactor = 0.5F;
		this.initialized = false;
		this.turnPhase = 0;
		this.frameListeners = new FrameListenerRegistry();
		// The static counter gives each instance a distinct suffix in creation order.
		this.name = "airplane-" + (airplaneCount++);
		setTargetState(1);
		this.width = 1000.0F;
		setTouchChildren(true);
	}

	public void refreshWeather() {
		dispose();
	}

	protected void updateLight() {
		if (landscapeView == null) return;
		// The stage color is looked up for a distance of width + 1000, so wider airplanes get the
		// color of a larger distance.
		float distance = this.width + 1000.0F;
		float[] ct = getLocalMatrix();
		landscapeView.getStageModel().fillColor(ct, distance);
		resetLayout();
	}

	@Override
	protected void onInit() {
		super.onInit();
		if (landscapeView != null) landscapeView.getStageModel().changeEvents.add(this.changeListener);
		// startListener runs every frame but does its work only once, guarded by initialized.
		this.frameListeners.add(this, this.startListener);
		updateLight();
	}

	@Override
	protected void onDispose() {
		super.onDispose();
	}

	@Override
	protected void onRelease() {
		if (this.landscapeView != null)this.landscapeView.getStageModel().changeEvents.remove(this.changeListener);
		this.frameListeners.removeAll();
		super.onRelease();
	}

	@Override
	public void advance(long millis) {
		super.advance(millis);
		boolean isTurnFinished = false;
		// Rotation changes only while turnSpeed is nonzero, so a loop can only be counted as
		// finished inside this branch.
		if (this.turnSpeed != 0.0F) {
			float deltaAngle =
					-this.turnSpeed
							* Facing.sideSign(getDirection()) * millis;
			// Adding 2π before the modulo keeps small negative angles in range, e.g. -0.1 becomes
			// about 6.183.
			float currentAngle = (float)((getRotation() + 6.283185307179586D) % 6.283185307179586D);
			float nextAngle = (float)((currentAngle + deltaAngle + 6.283185307179586D) % 6.283185307179586D);
			// The crossing check is given the turn direction through deltaAngle < 0; landing
			// exactly on the target also counts.
			if ((MathUtil.isAngleCrossed(currentAngle, nextAngle, this.targetAngle, deltaAngle < 0.0F)) || (nextAngle == this.targetAngle)) {
				isTurnFinished = true;
			}

			// Passing π during the last loop lowers the target turn speed and acceleration, so the
			// turn rate ramps down for the second half.
			if ((MathUtil.isAngleCrossed(currentAngle, nextAngle, 3.1415927F, deltaAngle < 0.0F))
					|| (nextAngle == 3.1415927F)) {
				if (this.turnPhase == 1)
				{
					this.targetTurnSpeed = 0.0006981317F;
					this.turnAcceleration = 1.0471975e-06F;
				}

			}

			setRotation(nextAngle);
		}

		if (this.flightState == flyingState) {
			if (this.turnSpeed != this.targetTurnSpeed) {
				float dTurnSpeed = this.turnSpeed < this.targetTurnSpeed ? this.turnAcceleration : -this.turnAcceleration;

				dTurnSpeed *= millis;
				// The step is kept only if the value is still short of the target afterwards;
				// otherwise it snaps to the target, so it never overshoots.
				if ((this.targetTurnSpeed - (this.turnSpeed + dTurnSpeed)) * dTurnSpeed > 0.0F)
					this.turnSpeed += dTurnSpeed;
				else {
					this.turnSpeed = this.targetTurnSpeed;
				}
			}

			if (isTurnFinished) {
				this.turnPhase -= 1;
				if (this.turnPhase == 0) {
					this.flightState = idleState;
					this.turnSpeed = 0;
					this.targetTurnSpeed = 0;
				}
				else if ((Math.random() < 0.5D) && (this.turnPhase == 1)) {
					this.targetSpeed = ((float)(this.targetSpeed * 1.2D));
				}
			}

		}

		if (this.speed != this.targetSpeed) {
			float dSpeed = this.speed < this.targetSpeed ? this.acceleration : -this.acceleration;

			dSpeed *= millis;
			// Example: speed 0.05, target 0.2, acceleration 0.0002, millis 16 gives a step of
			// 0.0032; 0.2 - 0.0532 > 0, so speed becomes 0.0532.
			if ((this.targetSpeed - (this.speed + dSpeed)) * dSpeed > 0.0F)
				this.speed += dSpeed;
			else {
				this.speed = this.targetSpeed;
			}
		}

		// Travel is scaled by altitudeRange / width: with 1000 and 2500, speed 0.2 over 16 ms
		// moves 3.2 × 0.4 = 1.28 units.
		float originalh = this.altitudeRange / this.width;
		float nr = getRotation();
		// Direction 2 adds π, so at rotation 0 it moves toward +x; otherwise -cos(0) = -1 sends it
		// toward -x.
		if (getDirection() == 2)
			nr = (float)(nr + 3.141592653589793D);
		float sin = (float)-Math.sin(nr);
		float cos = (float)-Math.cos(nr);
		float dx = cos * this.speed * millis * originalh;
		setWorldX(getWorldX() + dx);
		setWorldY(getWorldY() + sin * this.speed * millis * originalh);

		// Removal waits until flying has ended and the whole measured width lies beyond the edge
		// in the direction of travel.
		if (dx < 0.0F) {
			if ((getWorldX() + getMeasuredWidth() < 0.0F) && (this.flightState != flyingState)) {
				refreshWeather();
				return;
			}
		} else if ((getWorldX() - getMeasuredWidth() > this.landscapeView.getLandscape().getViewWidth()) && (this.flightState != flyingState))
			refreshWeather();
	}

	@Override
	public void setColor(int color)
	{
		// Looks up the child named "color" in the target container and applies the color to its
		// transform.
		rs.lib.mp.pixi.DisplayObject fillMc = ((rs.lib.mp.pixi.DisplayObjectContainer) getTarget()).findDob("color");
		fillMc.applyColorToTransform(color);
	}

	private FrameListenerRegistry.Listener startListener = new FrameListenerRegistry.Listener()
	{
		@Override
		public void onFrame(AppMotionEvent motionEvent) {
			// Only the first frame arms the flight.
			if (Airplane.this.initialized) return;
			Airplane.this.initialized = true;
			Airplane.this.targetTurnSpeed = 0.0026179939F;
			Airplane.this.turnAcceleration = 1.7453293e-06F;
			// Target speed becomes 3.5 to 5 times the speed the spawner set.
			Airplane.this.targetSpeed = Airplane.this.speed * RandomUtil.between(3.5F, 5.0F);
			Airplane.this.flightState = flyingState;
			double rot = getRotation();
			Airplane.this.targetAngle = ((float)((rot + 6.283185307179586D) % 6.283185307179586D));
			Airplane.this.turnPhase = 1;
			// Loop count: below 0.05 gives three loops (5%), below 0.2 gives two (15%), otherwise
			// one (80%).
			double turns = (float)Math.random();
			if (turns < 0.05D) Airplane.this.turnPhase = 3;
			else if (turns < 0.2D) Airplane.this.turnPhase = 2;
		}
	};

	private EventListener<Event> changeListener = event ->
	{
		DataEvent signalEvent = (DataEvent)event;
		// Events that arrive after disposal are ignored; only changes flagged all or light recolor
		// the airplane.
		if (Airplane.this.isDisposed()) return;
		StageChanges stageChanges = (StageChanges)signalEvent.data;
		if ((stageChanges.all) || (stageChanges.light)) {
			updateLight();
		}
	};
}
