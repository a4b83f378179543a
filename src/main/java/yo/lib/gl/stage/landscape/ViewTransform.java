/*
 * Scale and pan, defaulting to 1 and zero; copying writes into this object's own pan Point rather
 * than sharing the source's.
 */
package yo.lib.gl.stage.landscape;

import rs.lib.mp.pixi.Point;

public class ViewTransform {
	public float scale = 1;
	public Point pan = new Point(0f, 0f);

	public ViewTransform() {
	}

	public ViewTransform(ViewTransform t) {
		this.copyFrom(t);
	}

	public void copyFrom(ViewTransform t) {
		this.pan.setX(t.pan.getX());
		this.pan.setY(t.pan.getY());
		this.scale = t.scale;
	}

	@Override
	public String toString() {
		return "scale=" + this.scale + ", pan=" + this.pan.getX() + ", " + this.pan.getY();
	}

	public float getScale() {
		return scale;
	}

	/**
	 * Returns the pan's y, not a separate offset value.
	 */
	public float getOffsetY() {
		return pan.getY();
	}
}
