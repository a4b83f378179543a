/*
 * Simulates one draggable hot-air balloon drifting with the wind inside the landscape's spawn
 * area. applyTilt turns the stage model's wind into a signed horizontal speed and a tilt. Each
 * frame, advance moves the balloon sideways, optionally wanders it in depth, and moves it
 * vertically with a lift-against-gravity model that keeps it in the area unless isLeaving is set.
 * Touch events from the child signal drive startDrag, followAnchor and releaseAnchor so the
 * balloon follows the finger. Stage changes re-run applyTilt and updateSprites between
 * onStageAdded and onStageRemoved, and the balloon disposes itself after it leaves the area.
 */
package yo.lib.gl.stage.landscape.balloon;

import app.core.time.YoStageModel;
import engine.core.Config;
import engine.core.Log2;
import app.render.gl.AppMotionEvent;
import rs.lib.gl.control.DisplayUtil;
import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.util.MathUtil;
import yo.lib.gl.stage.landscape.LandscapeWeatherLayer;

public class Balloon extends LandscapeWeatherLayer {
	/**
	 * Multiplied by the view scale wherever it is used, so the vertical model scales with the
	 * landscape.
	 */
	private static float gravity = 4.9F;
	private static float fireDuration = 1000.0F;
	public static String assetName = "YoBalloon";
	private static long balloonCount;
	/**
	 * Offset from the touch point to the balloon position while dragging; null means followAnchor
	 * does nothing.
	 */
	private Point dragOffset;
	private BalloonLandscape landscape;
	private EventListener<Event> changeListener = event ->
	{
		Balloon.this.applyTilt();
		Balloon.this.updateSprites();
	};
	private EventListener<Event> motionListener = event ->
	{
		AppMotionEvent motionEvent = (AppMotionEvent)event;
		motionEvent.consumed = false;
		int action = motionEvent.getAction();
		switch (action) {
			case 0:
				Balloon.this.startDrag(motionEvent);
				break;
			case 2:
				Balloon.this.followAnchor(motionEvent);
				break;
			case 1:
				Balloon.this.releaseAnchor(motionEvent);
		}
	};
	public boolean wanderInDepth = false;
	/** Standing on the ground below the flight area (the fiesta's): holds still against the wind until it has risen into the area. */
	public boolean grounded = false;
	public boolean isLeaving = false;
	/**
	 * NaN until the first wandering frame picks a target from the landscape scale.
	 */
	private float targetPosition;
	private float verticalAcceleration;
	/**
	 * Upward counterforce; vertical acceleration is gravity × scale minus lift.
	 */
	private float lift;
	private float fireTime;
	private float[] colorTransform;
	private Point tempPoint;
	private float lastPosition;
	private float speedX;
	private float verticalVelocity;
	private float followSpeed;

	private void onFlownOff()
	{
		disposeBalloon();
	}

	private void removeOrphan() {
		// A missing parent only logs a warning; the balloon is disposed either way.
		if (parent == null) {
			Log2.warn("parent is missing");
		}
		disposeBalloon();
	}

	@Override
	public boolean hitTest(float px, float py)
	{
		// The hit area is created once and reused, then refreshed on every test.
		if (getHitArea() == null) {
			setHitArea(new Rectangle());
		}
		getHitArea().setX(getWorldX());
		getHitArea().setY(getWorldY());
		this.tempPoint.setX(getMeasuredWidth());
		this.tempPoint.setY(getMeasuredHeight());
		// The bottom-right corner of the measured box is taken from local space through global
		// space into the parent's space.
		this.parent.globalToLocal(localToGlobal(this.tempPoint, this.tempPoint), this.tempPoint);
		float delta = Config.fingerSize * 0.5F;
		// Clamping each corner coordinate to at least half a finger size keeps very small or
		// off-edge boxes touchable.
		this.tempPoint.setX(Math.max(delta, this.tempPoint.getX()));
		this.tempPoint.setY(Math.max(delta, this.tempPoint.getY()));
		getHitArea().setWidth(this.tempPoint.getX() - getHitArea().getX());
		getHitArea().setHeight(this.tempPoint.getY() - getHitArea().getY());
		if (getHitArea().contains(px, py))
			return true;
		return super.hitTest(px, py);
	}

	private void releaseAnchor(AppMotionEvent motionEvent)
	{
		this.dragOffset = null;
	}

	@Override
	public boolean hasHitArea() {
		return true;
	}

	private void startDrag(AppMotionEvent motionEvent)
	{
		this.tempPoint.setX(motionEvent.getX());
		this.tempPoint.setY(motionEvent.getY());
		rs.lib.mp.pixi.DisplayObject parent = this.parent;
		parent.globalToLocal(this.tempPoint, this.tempPoint);
		// The offset is stored in parent space, so followAnchor can add it to later touch points
		// in that space.
		this.dragOffset = new Point(getWorldX() - this.tempPoint.getX(), getWorldY() - this.tempPoint.getY());
	}

	public Balloon(BalloonLandscape landscape, rs.lib.mp.pixi.DisplayObject mc) {
		super(landscape.getView(), mc);

		this.colorTransform = VectorUtils.create();
		this.verticalAcceleration = 0.0F;
		this.lift = 0.0F;

		this.fireTime = 0.0F;
		this.tempPoint = new Point();
		this.landscape = landscape;
		// NaN marks that no depth target has been chosen yet.
		this.targetPosition = Float.NaN;

		balloonCount += 1L;
		this.name = ("balloon_" + balloonCount);

		((rs.lib.mp.pixi.DisplayObjectContainer) getTarget()).findDob("fireFlash_mc").setVisible3(false);

		setInteractive(true);

		setUniformScale(this.landscape.getViewScale());

		// The measured size comes from the clip's bounds once, at construction.
		DisplayUtil.instance.measureBounds(mc, this.tempPoint);
		setMeasuredWidth(this.tempPoint.getX());
		setMeasuredHeight(this.tempPoint.getY());

		long ts = System.currentTimeMillis();

		applyTilt();
		setTouchChildren(true);
	}

	public void disposeBalloon()
	{
		dispose();
	}

	@Override
	protected void onStageAdded() {
		super.onStageAdded();

		landscapeView.getStageModel().changeEvents.add(this.changeListener);
		getChildSignal().add(this.motionListener);

		updateSprites();
	}

	@Override
	protected void onStageRemoved() {
		landscapeView.getStageModel().changeEvents.remove(this.changeListener);
		getChildSignal().remove(this.motionListener);
		super.onStageRemoved();
	}

	private void applyTilt() {
		float v = getModel().getSignedWindSpeed();
		float absWind = Math.abs(v);
		// Winds weaker than 2 are raised to 2 with the same sign; exactly 0 becomes -2.
		if (absWind < 2.0F)
		{
			v = v > 0.0F ? 2.0F : -2.0F;
		}
		absWind = Math.abs(v);
		float windSquared = v * v;
		// Speed is |v| + v²: wind 5 gives 30, while wind 40 gives 1640, which is then capped at
		// 130 × view scale.
		this.speedX = (absWind + 1.0F * windSquared);

		float maxSpeed = landscapeView.getViewScale() * 130.0F;
		if (this.speedX > maxSpeed) {
			this.speedX = maxSpeed;
		}
		if (v < 0.0F)
			this.speedX = (-this.speedX);
		// Tilt in degrees is v² / 100, capped at 10: wind 5 tilts 0.25 degrees and wind 40 tilts
		// 10.
		windSquared /= 100.0F;
		if (windSquared > 10.0F)
			windSquared = 10.0F;
		double tiltDegrees = v < 0.0F ? -windSquared : windSquared;

		setRotation((float)(tiltDegrees * 3.141592653589793D / 180.0D));
	}

	private void updateSprites() {
		// Records the position the colors were computed for; advance compares against it to decide
		// when to recolor.
		this.lastPosition = getPosition();
		YoStageModel stageModel = getModel();

		rs.lib.mp.pixi.DisplayObjectContainer bmc = (rs.lib.mp.pixi.DisplayObjectContainer) getTarget();

		rs.lib.mp.pixi.DisplayObject body = bmc.findDob("body_mc");
		rs.lib.mp.pixi.DisplayObject sign = bmc.findDob("sign_mc");
		rs.lib.mp.pixi.DisplayObject fire = bmc.findDob("fire_mc");
		rs.lib.mp.pixi.DisplayObject fireGlow = bmc.findDob("fireGlow_mc");
		rs.lib.mp.pixi.DisplayObject fireFlash = bmc.findDob("fireFlash_mc");

		fireFlash.setVisible3(this.fireTime != 0.0F);
		float[] ct = body.getColorTransform();
		landscapeView.getStageModel().fillColor(ct, this.lastPosition);
		float light = 0.0F;
		// While fireTime is nonzero, light is derived in three bands from fireDuration - fireTime,
		// and the tint built from it is multiplied into the body transform.
		if (this.fireTime != 0.0F) {
			float l = fireDuration - this.fireTime;
			if (l <= 0.2D)
				light = MathUtil.map(l, 0.0F, 0.2F, 0.0F, 1.0F);
			else if (l <= 0.4D)
				light = 0.8F;
			else {
				light = MathUtil.map(l, 0.8F, 1.0F, 1.0F, 0.0F);
			}
			VectorUtils.tint(this.colorTransform, 16105035, 0.1F * light);
			VectorUtils.multiply(ct, this.colorTransform);
		}

		// colorTransform is then refilled with the stage's "light" color for the position and
		// shared by the fire, glow and flash sprites.
		stageModel.fillColorForType(this.colorTransform, this.lastPosition, "light");

		float[] ct1 = fireFlash.getColorTransform();
		VectorUtils.copy(this.colorTransform, ct1);
		// The flash uses the light color with its fourth component set to light; light stays 0
		// while fireTime is 0.
		ct1[3] = light;
		fireFlash.setColorTransform(ct1);

		fire.setColorTransform(this.colorTransform);
		if (fireGlow != null) {
			fireGlow.setColorTransform(this.colorTransform);
		}

		body.setColorTransform(ct);

		if (sign != null) {
			sign.setColorTransform(ct);
		}
	}

	private void followAnchor(AppMotionEvent event)
	{
		if (this.dragOffset == null) return;
		this.tempPoint.setX(event.getX());
		this.tempPoint.setY(event.getY());

		rs.lib.mp.pixi.DisplayObject parent = this.parent;
		parent.globalToLocal(this.tempPoint, this.tempPoint);
		float dx = this.dragOffset.getX() + this.tempPoint.getX();
		setWorldX(dx);
		// dx is reused to hold the balloon's scaled height.
		dx = getMeasuredHeight() * getUniformScale();
		float y = this.tempPoint.getY() + this.dragOffset.getY();
		// The balloon can be dragged down at most to the bottom of the spawn area plus its own
		// scaled height.
		float max = this.landscape.getSpawnArea().getY() + this.landscape.getSpawnArea().getHeight() + dx;
		if (y > max) y = max;
		setWorldY(y);
	}

	@Override
	public void advance(long millis)
	{
		super.advance(millis);

		// Physics works in seconds, e.g. 16 ms gives dt 0.016.
		float dt = millis / 1000.0F;
		float balloonSize = landscapeView.getViewScale();

		long now = System.currentTimeMillis();

		if (this.wanderInDepth) {
			if (Float.isNaN(this.targetPosition)) {
				this.targetPosition = this.landscape.getScale();
			}
			else {
				float absVelocity = Math.abs(this.speedX);
				// followSpeed moves 5 per frame toward |speedX|, so depth speed ramps rather than
				// jumps.
				if (this.followSpeed < absVelocity) this.followSpeed += 5.0F;
				else if (this.followSpeed > absVelocity) {
					this.followSpeed -= 5.0F;
				}
				if (getPosition() < this.targetPosition) {
					setPosition(getPosition() + this.followSpeed * dt);
					// Overshooting the target picks a fresh target from the current landscape
					// scale.
					if (getPosition() > this.targetPosition) this.targetPosition = this.landscape.getScale();
				}
				else if (getPosition() > this.targetPosition) {
					setPosition(getPosition() - this.followSpeed * dt);
					if (getPosition() < this.targetPosition) this.targetPosition = this.landscape.getScale();
				}
				// Recolors only after the position has drifted more than 100 from the last colored
				// one.
				if (Math.abs(getPosition() - this.lastPosition) > 100) {
					this.lastPosition = getPosition();
					updateSprites();
				}
			}

		}

		// A grounded balloon ignores the wind until it rises into the area.
		float dx = this.grounded ? 0 : this.speedX * dt * getEffectiveScale();

		setWorldX(getWorldX() + dx);

		Rectangle ca = this.landscape.getSpawnArea();
		if (!this.isLeaving) {
			// Larger y is lower here: negative velocity means rising. Rising fast near the top
			// sets lift below gravity, so the balloon decelerates.
			if ((getWorldY() < balloonSize * 200.0F) && (this.verticalVelocity < -0.1D * balloonSize)) {
				this.lift = (gravity * balloonSize + this.verticalVelocity / 3.125F);
			}
			else if (this.verticalVelocity > 0.1D * balloonSize) {
				this.lift += 0.1D * balloonSize * dt;
			}
			else if (this.verticalVelocity < -1.0D * balloonSize) {
				this.lift -= 0.1D * balloonSize * dt;
			}
			else if (this.lift > 4.0D) {
				this.lift -= 0.1D * balloonSize * dt;
			}

			if (this.verticalVelocity < -40.0F * balloonSize) {
				this.lift = (gravity * balloonSize);
			}

			// Once the balloon sinks, lift is raised to at least 4 × scale; within 150 × scale of
			// the area's bottom it is raised to 5 × scale, which exceeds gravity and pushes it
			// back up.
			if ((this.verticalVelocity > 0.0F) && (this.lift < 4.0F * balloonSize)) {
				this.lift = (4.0F * balloonSize);
			}

			if ((ca.getY() + ca.getHeight() - getWorldY() < 150.0F * balloonSize) && (this.verticalVelocity > -1.0F * balloonSize) && (this.lift < 5.0F * balloonSize)) {
				this.lift = (5.0F * balloonSize);
			}

			// At scale 1, lift 5 gives acceleration -0.1 (upward) and lift 4 gives 0.9 (downward).
			this.verticalAcceleration = (-this.lift + gravity * balloonSize);
		}
		else {
			// A leaving balloon keeps its current vertical velocity with no further acceleration.
			this.verticalAcceleration = 0.0F;
		}

		this.verticalVelocity += this.verticalAcceleration * dt * getEffectiveScale();

		float dy = this.verticalVelocity * dt;
		setWorldY(getWorldY() + dy);
		// Grounded clears once the balloon's y is above the area's bottom edge.
		if (this.grounded && getWorldY() < ca.getY() + ca.getHeight()) this.grounded = false;
		if (getMapper() != null) setAlpha(getMapper().alphaAt(getWorldY()));

		// balloonSize is reused as the scaled width for the exit checks.
		balloonSize = getMeasuredWidth() * getUniformScale();

		// The balloon flies off only past the side it is heading toward, by half its scaled width.
		if (((dx < 0.0F) && (getWorldX() + balloonSize / 2.0F < ca.getX())) || ((dx > 0.0F) && (getWorldX() - balloonSize / 2.0F > ca.getX() + ca.getWidth())))
		{
			onFlownOff();
			return;
		}
		// A leaving balloon is removed once it rises above the top of the area.
		if ((this.isLeaving) && (getWorldY() < ca.getY())) {
			removeOrphan();
			return;
		}

		if (this.fireTime != 0.0F) {
			// fireTime counts down in seconds, and the sprites are recolored every frame until it
			// reaches 0.
			this.fireTime -= dt;
			if (this.fireTime < 0.0F) {
				this.fireTime = 0.0F;
			}
			updateSprites();
		}
	}
}
