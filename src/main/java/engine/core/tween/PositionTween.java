package engine.core.tween;

import rs.lib.mp.u.DisplayObject;

/**
 * Moves a display object from its origin (progress 0) to the offset point (progress 1).
 */
public class PositionTween {
	private final DisplayObject target;
	private float originX;
	private float originY;
	private float offsetX;
	private float offsetY;

	public PositionTween(DisplayObject target) {
		this.target = target;
	}

	public void setOrigin(float x, float y) {
		originX = x;
		originY = y;
	}

	public void setOffset(float x, float y) {
		offsetX = x;
		offsetY = y;
	}

	public void setProgress(float progress) {
		target.setX(originX + (offsetX - originX) * progress);
		target.setY(originY + (offsetY - originY) * progress);
	}
}
