/*
 * Builds a cat creature with a numbered name, a CatArmature body from the "cat" armature factory
 * and one path part. Each advance first turns milliseconds into seconds to drive the body
 * animation, then runs the base movement step. A frame event refreshes the tint and, if the
 * running tween is a CatBehavior, snaps that behavior to its target speed.
 */
package app.cat;

import dragonBones.ArmatureFactory;

import app.creature.CreatureContext;
import app.creature.MovableCreature;
import engine.core.Log2;
import lib.core.FloatRange;
import app.render.gl.AppMotionEvent;
import lib.core.script.Script;

public class Cat extends MovableCreature {

	public static final FloatRange SCALE_RANGE = new FloatRange(0.02f, 0.12f);

	public Cat(CreatureContext context) {
		super(context);
		// The name takes the count before it is incremented, so each cat built gets a different
		// number.
		name = "cat-" + instanceCount;
		instanceCount++;
		ArmatureFactory archive = context.getArmatureFactories().getArmatureFactory("cat");

		setBody(new CatArmature(this, archive));
		pathParts = new String[] {"cat-01"};
	}

	/**
	 * Only casts body to CatArmature; it fails if body holds another view
	 * type.
	 */
	public CatArmature getCatArmature() {
		return (CatArmature)getBody();
	}

	public void updateArmature () {
		getCatArmature().applyColors();
	}

	@Override
	public void advance (long millis) {
		if (isDisposed()) return;
		// For example, 16 ms gives 0.016 s for the armature animation.
		float delta = millis / 1000.0f;
		if (getBody().isEnabled()) getBody().advance(delta);
		super.advance(millis);
	}

	@Override
	protected void onDispose() {
		super.onDispose();
	}
	
	@Override
	protected void onFrame (AppMotionEvent event) {
		updateTint();
		Script script = getCurrentTween();
		if (script instanceof CatBehavior) {
			CatBehavior cat = (CatBehavior)getCurrentTween();
			cat.snapToTarget();
		} else {
			Log2.log("Cat.onMouseDown() Not a browse script");
		}

	}
}
