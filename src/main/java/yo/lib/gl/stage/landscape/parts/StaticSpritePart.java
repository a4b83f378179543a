/*
 * Draws one landscape sprite at a fixed distance, and that distance also sets its z order. Its
 * color comes from the stage model for that distance. It is applied once on attach and again
 * whenever a stage change reports all or light, and it is skipped while no display object exists.
 */
package yo.lib.gl.stage.landscape.parts;

import app.core.time.StageChanges;
import rs.lib.mp.pixi.DisplayObject;
import yo.lib.gl.stage.landscape.LandscapePart;

/**
 * A sprite of the art at a fixed distance: tinted by the stage model for that distance. A pinned
 * sprite keeps the place it has in the art instead of being placed on the land by its distance.
 */
public class StaticSpritePart extends LandscapePart {
	public boolean pinned = false;
	private final float distance;

	public StaticSpritePart(String path, float distance) {
		super(path);
		this.distance = distance;
		setZ(distance);
	}

	private void updateColor() {
		DisplayObject dob = this.displayObject;
		if (dob == null) return;
		this.stageModel.fillColor(dob.getColorTransform(), this.distance);
		// The filled color transform takes effect only once applyColorTransform runs.
		dob.applyColorTransform();
	}

	@Override
	protected void doAttach() {
		updateColor();
	}

	@Override
	protected void doRelocate() {
		if (this.pinned) return;
		super.doRelocate();
	}

	@Override
	protected void onUpdate(StageChanges delta) {
		if (delta.all || delta.light) {
			updateColor();
		}
	}
}
