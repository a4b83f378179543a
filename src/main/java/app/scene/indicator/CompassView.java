/*
 * Wraps one texture in a square control sized to the texture's larger scaled side and centers it
 * there with its pivot at the texture's middle. setHeading then turns it in place.
 */
package app.scene.indicator;

import app.render.gl.TextureDisplayObject;

import rs.lib.gl.view.RsControl;

public class CompassView extends RsControl {
	private TextureDisplayObject model;

	public CompassView(TextureDisplayObject model) {
		this.model = model;
		// The larger scaled side sets both target sides. For example, a 40×30 scaled image gives a
		// 40×40 target with the image placed at 20,20.
		float radius = Math.max(model.getScaledWidth(), model.getScaledHeight());
		setTarget(radius, radius);
		// Pivot is in unscaled texture units, hence the division by the scale. A scaled width of
		// 40 at scale 2 gives pivot 10, which lands on the image middle once scaled.
		model.setPivotX((float) Math.floor(model.getScaledWidth() / 2 / model.getScaleX()));
		model.setPivotY((float) Math.floor(model.getScaledHeight() / 2 / model.getScaleY()));
		model.setX((float) Math.floor(radius / 2));
		model.setY((float) Math.floor(radius / 2));
		addChild(model);
	}

	// the model is turned by an extra half circle
	public void setHeading(float angle) {
		model.setRotation((float) (angle + Math.PI));
	}

	/** The turning image. */
	public TextureDisplayObject getImage() {
		return this.model;
	}

	/** The turning image (the arrow). */
	public TextureDisplayObject getArrow() {
		return this.model;
	}
}
