/*
 * Moves the target by linear interpolation between two points. Both points start at the target's
 * position when the animator is made, so setProgress leaves it in place until setFrom or setTo is
 * called. Progress is not clamped, so values outside 0..1 overshoot along the same line.
 */
package core.app.animation;

import rs.lib.mp.pixi.DisplayObject;

/**
 * Moves a display object on the line from one point to another: progress 0 puts it at the start,
 * 1 at the end.
 */
public class MoveAnimator {
	private final DisplayObject target;
	private float fromX;
	private float fromY;
	private float toX;
	private float toY;

	public MoveAnimator(DisplayObject target) {
		this.target = target;
		fromX = toX = target.getX();
		fromY = toY = target.getY();
	}

	public void setFrom(float x, float y) {
		fromX = x;
		fromY = y;
	}

	public void setTo(float x, float y) {
		toX = x;
		toY = y;
	}

	public void setProgress(float progress) {
		// From (0, 0) to (100, 50): progress 0.5 gives (50, 25), and 1.5 gives (150, 75).
		target.setX(fromX + (toX - fromX) * progress);
		target.setY(fromY + (toY - fromY) * progress);
	}
}
