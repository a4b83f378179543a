/*
 * Runs a cat's walk and sit cycle as a creature task. On start it listens to the creature's ticks
 * and finishes the task once the cat passes minPosition or maxPosition in the direction it is
 * heading. Walking runs a ReachValueTask sub-script and every few seconds nudges speedScale within
 * bounds set by the cat's scale. When the walk timer runs out, the cat slows down, and once
 * speedScale reads NaN the walk is cancelled and the cat sits. When the sit timer runs out, the
 * cat either changes state, switches pose or walks again.
 */
package app.cat;

import app.creature.CreatureTask;
import app.creature.ReachValueTask;
import lib.core.FloatRange;
import app.render.StateUtil;

import rs.lib.gl.armature.ArmatureContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.util.ObjectUtil;
import rs.lib.util.RandomUtil;

public class CatBehavior extends CreatureTask {
	/**
	 * These ranges are counted down by the dt passed to doTick, and a timer of -1 means it is
	 * inactive.
	 */
	private static final FloatRange WALK_DELAY_RANGE = new FloatRange(1000, 60000);
	private static final FloatRange SIT_DELAY_RANGE = new FloatRange(500, 15000);
	private static final FloatRange PAUSE_RANGE = new FloatRange(1000, 15000);
	public float minPosition;
	public float maxPosition;
	private ReachValueTask walkScript;
	private EventListener tickListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			float dx = creature.getDirection();
			// The cat finishes only when it is past the bound it is moving toward. A cat heading
			// right (dx > 0) beyond maxPosition finishes, but one heading left beyond it does not.
			if ((dx > 0 && creature.getX() > maxPosition) || (dx < 0 && creature.getX() < minPosition)) {
				complete();
			}
		}
	};
	private int state = 0;
	private float walkTimer = -1;
	private boolean turning = false;
	private float sitTimer = -1;
	private float stepTimer = -1;

	public CatBehavior(Cat creature) {
		super(creature);
	}

	private void startSitting() {
		state = STATE_SITTING;
		creature.getBody().setAnimationName("default");
		creature.getBody().selectArmature(Math.random() < 0.5 ? "SitUp" : "SitDown");
		sitTimer = SIT_DELAY_RANGE.random();
	}

	private void startWalking() {
		state = STATE_WALKING;
		turning = false;
		walkScript = new ReachValueTask(creature);
		float density = creature.getDensity();
		creature.speedScale = density;
		walkTimer = WALK_DELAY_RANGE.random();
		stepTimer = PAUSE_RANGE.random();
		runSubScript(walkScript);
	}

	private void complete() {
		finish();
	}

	private void randomizeTarget() {
		// stepScale is (0.12 - 0.02) / 8 = 0.0125. The speed moves by ±0.0125 * scale and is
		// clamped between 0.02 * scale (held in maxScale) and 0.12 * scale (held in renderHeight).
		// With scale 1, speed 0.05 and a positive step, the result is 0.0625.
		float stepScale = (Cat.SCALE_RANGE.getMax() - Cat.SCALE_RANGE.getMin()) / 8;

		float currentScale = creature.getScale();
		float margin = currentScale * 0.04f;
		float currentSpeed = creature.getSpeed();
		boolean isLimitTop = (currentSpeed - margin) < 0;
		float direction = Math.random() < 0.5f ? 1 : 0;
		// The step adds when the coin flip differs from isLimitTop. With isLimitTop false and
		// direction 1, the step adds.
		boolean addDirection = isLimitTop == (direction == 1) ? false : true;

		float stepWidth = (addDirection ? stepScale : -stepScale) * currentScale;
		float maxScale = Cat.SCALE_RANGE.getMin() * currentScale;
		float renderHeight = Cat.SCALE_RANGE.getMax() * currentScale;
		float valueModified = currentSpeed + stepWidth;
		float valueModifiedLimited = Math.max(maxScale, valueModified);
		float valueLimited = Math.min(renderHeight, valueModifiedLimited);
		creature.speedScale = valueLimited;
	}

	void snapToTarget () {
		// A sitting cat is put back to walking before its speed, density and speedScale are all
		// set to the upper bound, 0.12 * scale.
		if (state == STATE_SITTING) {
			startWalking();
		}
		float renderHeight = Cat.SCALE_RANGE.getMax() * creature.getScale();
		creature.setDensity(renderHeight);
		creature.speedScale = renderHeight;
		creature.setSpeed(renderHeight);
	}

	@Override
	protected void doFinish() {
		// Only a walking cat becomes idle, and a sitting cat keeps its state.
		if ( state == STATE_WALKING ) {
			state = STATE_IDLE;
		}
		creature.tickSignal.remove(tickListener);
	}

	@Override
	protected void doStart() {
		creature.tickSignal.add(tickListener);
		startWalking();
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_WALKING = 1;
	private static final int STATE_SITTING = 2;

	@Override
	protected void doTick(long dt) {
		switch (state) {
			case STATE_WALKING:
				if (walkTimer != -1) {
					walkTimer -= dt;
					// When the timer expires, the current speed is copied into density and
					// speedScale drops to the lower bound. The NaN check below then waits for the
					// cat to stop.
					if (walkTimer < 0) {
						walkTimer = -1;
						turning = true;
						float density = creature.getSpeed();
						creature.setDensity(density);

						float renderHeight = 0.02f * creature.getScale();
						creature.speedScale = renderHeight;
					}
				}
				else if (turning && Float.isNaN(creature.speedScale)) {
					walkScript.cancel();
					startSitting();
					break;
				}

				// Random speed changes stop while the cat is turning.
				if (!turning) {

					stepTimer -= dt;
					if (stepTimer < 0) {
						randomizeTarget();
						stepTimer = RandomUtil.random(PAUSE_RANGE);
					}
				}

				break;
			case STATE_SITTING:
				if (sitTimer != -1) {
					sitTimer -= dt;
					if (sitTimer < 0) {
						sitTimer = -1;
						// There is a 10% chance to change the creature state. Otherwise a 20%
						// chance switches the pose, which is 0.9 * 0.2 = 18% overall, and the
						// remaining 72% walks again.
						if (Math.random() < 0.1f) {
							int nextState = StateUtil.next(creature.getState());
							creature.setState(nextState);
							sitTimer = SIT_DELAY_RANGE.random();
						} else if (Math.random() < 0.2f) {
							ArmatureContainer container = creature.getBody();
							String armatureName = container.getArmature().name;
							String newArmature = ObjectUtil.areEqual(armatureName, "SitDown") ? "SitUp" : "SitDown";
							container.selectArmature(newArmature);
							sitTimer = SIT_DELAY_RANGE.random();
						} else {
							startWalking();
						}
					}
				}
				break;
		}
	}

}
