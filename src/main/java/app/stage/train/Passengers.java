/*
 * Builds seated riders for the train from the injected ManFactory: createGentleman makes one by
 * the name "gentleman" with the "engineer" preset, and createPassenger makes one by type 6 with
 * the "passenger" preset. Both then follow the same sequence: mark male, set state 1, rescale,
 * switch the body to the "Sit" armature and freeze its animation on "drinkUp". A static walkCurve
 * gradient is shared by all instances and read only through Companion.
 */
package app.stage.train;

import dragonBones.Armature;
import dragonBones.animation.Animation;

import kotlin.jvm.internal.DefaultConstructorMarker;

import engine.core.Gradient;
import engine.core.GradientPoint;

import app.creature2.ManFactory;
import app.creature2.Gentleman;
import app.creature2.ManCreature;
import app.landscape.actors.Daylight;

public final class Passengers {
	public static final Companion companion = new Companion((DefaultConstructorMarker) null);
	/**
	 * Thirteen points with keys from 0 to 23 and values between 0.083 and 1; key 18 and key 18.5
	 * both hold the peak of 1.0.
	 */
	private static final Gradient walkCurve = new Gradient(new GradientPoint[]{new GradientPoint(0.0f, Float.valueOf(0.16666667f)), new GradientPoint(1.0f, Float.valueOf(0.083333336f)), new GradientPoint(5.0f, Float.valueOf(0.083333336f)), new GradientPoint(7.0f, Float.valueOf(0.6666667f)), new GradientPoint(8.0f, Float.valueOf(1.0f)), new GradientPoint(9.0f, Float.valueOf(0.6666667f)), new GradientPoint(10.0f, Float.valueOf(0.33333334f)), new GradientPoint(17.0f, Float.valueOf(0.5f)), new GradientPoint(18.0f, Float.valueOf(1.0f)), new GradientPoint(18.5f, Float.valueOf(1.0f)), new GradientPoint(19.0f, Float.valueOf(0.75f)), new GradientPoint(22.0f, Float.valueOf(0.41666666f)), new GradientPoint(23.0f, Float.valueOf(0.16666667f))});
	private final ManFactory manFactory;

	public Passengers(ManFactory manFactory, Daylight menDensityController) {
		this.manFactory = manFactory;
	}

	public final ManCreature createGentleman() {
		ManCreature man = this.manFactory.createByName("gentleman");
		man.setPresetId("engineer");
		// Only the gentleman gets this body type; passengers keep whatever type 6 gives them.
		man.setBodyType(Gentleman.singStateId);
		man.setMale(true);
		// The gentleman starts disabled, while passengers are enabled at creation.
		man.setEnabled(false);
		man.setState(1);
		man.updateScale2();
		// The armature has to be selected before getArmature, or the animation below would come
		// from the previous armature.
		man.getBody().selectArmature("Sit");
		Armature armature = man.getBody().getArmature();
		Animation animation = armature.getAnimation();
		// gotoAndStop jumps to "drinkUp" and holds it, so the rider sits still instead of playing
		// the clip.
		animation.gotoAndStop("drinkUp");
		return man;
	}

	public final ManCreature createPassenger() {
		ManCreature man = this.manFactory.createByType(6);
		man.setPresetId("passenger");
		man.setMale(true);
		man.setEnabled(true);
		man.setState(1);
		man.updateScale2();
		man.getBody().selectArmature("Sit");
		Armature armature = man.getBody().getArmature();
		Animation animation = armature.getAnimation();
		animation.gotoAndStop("drinkUp");
		return man;
	}

	public static final class Companion {
		private Companion() {
		}

		public final Gradient getWalkCurve() {
			return Passengers.walkCurve;
		}

		/**
		 * Only entry point for Companion; it just delegates to the private constructor.
		 */
		public Companion(DefaultConstructorMarker defaultConstructorMarker) {
			this();
		}
	}
}
