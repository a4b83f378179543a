/*
 * Landscape part that draws a flat color quad pin, sized by its width and height times the part's
 * vector scale.
 */
package app.scene.route;

import app.render.gl.ColorQuad;

import rs.lib.mp.pixi.DisplayObject;

import yo.lib.gl.stage.landscape.LandscapePart;

public final class PinMarker extends LandscapePart {
	private float width = 20.0F;
	private float height = 8.0F;
	private int color = 3313633;

	public PinMarker(String path) {
		super(path);
	}

	public final void setWidth(float value) {
		// Read only by createDob, so it affects pins created after the call.
		this.width = value;
	}

	@Override
	protected DisplayObject createDob() {
		float scale = this.getVectorScale();
		ColorQuad pin = new ColorQuad();
		pin.name = "pin";
		pin.setColor(this.color);
		pin.setSize(this.width * scale, this.height * scale);
		// Pivot at the bottom-left corner, so the position marks the pin's base. For example,
		// scale 2 gives a 40×16 quad with pivotY 16.
		pin.setPivotX(0.0F);
		pin.setPivotY(pin.getScaledHeight());
		return pin;
	}
}
