/*
 * Draws one car of a Train and keeps its weight, which Train.addVan uses both to place the car and
 * to sum the train's length. updateMirror and refreshMirror do the same work: they walk the car's
 * parent container recursively and set scaleX on every object tagged "mirror" to minus the train's
 * direction. With direction 1 that gives -1, which flips those parts.
 */
package app.stage.train;

import kotlin.jvm.internal.Intrinsics;

import app.scene.state.VehicleSprite;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import yo.lib.gl.stage.landscape.LandscapeView;

public class TrainCar extends VehicleSprite {
	private float weight;
	private final Train train;

	public TrainCar(Train train, LandscapeView landscapeView, DisplayObject dob) {
		super(landscapeView, dob, 1.0f);
		this.train = train;
	}

	private final void mirrorChildren(DisplayObjectContainer root) {
		for (DisplayObject dob : root.getChildren()) {
			// areEqual also handles a null userData without throwing.
			if (Intrinsics.areEqual(dob.userData, (Object) "mirror")) {
				dob.setScaleX(-((float) this.train.getDirection()));
			}
			if (dob instanceof DisplayObjectContainer) {
				// Nested containers are searched too, so tagged parts at any depth get flipped.
				mirrorChildren((DisplayObjectContainer) dob);
			}
		}
	}

	public final Train getTrain() {
		return this.train;
	}

	public final float getWeight() {
		return this.weight;
	}

	public final void setWeight(float f) {
		this.weight = f;
	}

	public final void updateMirror() {
		mirrorChildren(getParentContainer());
	}

	public final void refreshMirror() {
		mirrorChildren(getParentContainer());
	}
}
