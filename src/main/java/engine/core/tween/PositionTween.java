/*
 * Renames MoveAnimator's setFrom and setTo as setOrigin and setOffset. The constructor passes the
 * target straight to MoveAnimator, and all of the motion is MoveAnimator's.
 */
package engine.core.tween;

import core.app.animation.MoveAnimator;
import rs.lib.mp.pixi.DisplayObject;

/**
 * Moves a display object from its origin (progress 0) to the offset point (progress 1): a
 * {@link MoveAnimator} under the names the moment switcher uses.
 */
public class PositionTween extends MoveAnimator {
	public PositionTween(DisplayObject target) {
		super(target);
	}

	public void setOrigin(float x, float y) {
		setFrom(x, y);
	}

	public void setOffset(float x, float y) {
		setTo(x, y);
	}
}
