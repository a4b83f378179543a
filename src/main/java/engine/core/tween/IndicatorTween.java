/*
 * Stores two rectangles of x, y, width and height, and on each setProgress places the target at
 * the interpolated rectangle through DisplayUtil.
 */
package engine.core.tween;

import rs.lib.gl.control.DisplayUtil;
import rs.lib.gl.control.LayoutBox;
import rs.lib.mp.pixi.DisplayObject;

/**
 * Places an indicator box between two bounds (from at progress 0, to at progress 1).
 */
public class IndicatorTween {
	private final DisplayObject target;
	private final float[] from = new float[4];
	private final float[] to = new float[4];

	public IndicatorTween(DisplayObject target) {
		this.target = target;
	}

	public void setFromBounds(float x, float y, float width, float height) {
		from[0] = x;
		from[1] = y;
		from[2] = width;
		from[3] = height;
	}

	public void setToBounds(float x, float y, float width, float height) {
		to[0] = x;
		to[1] = y;
		to[2] = width;
		to[3] = height;
	}

	public void setProgress(float progress) {
		int[] b = new int[4];
		for (int i = 0; i < 4; i++) {
			// Values are rounded to whole pixels: x from 0 to 100 at progress 0.25 gives 25.
			// Progress outside 0..1 extrapolates.
			b[i] = Math.round(from[i] + (to[i] - from[i]) * progress);
		}
		DisplayUtil.instance.placeAt(target, b[0], b[1], b[2], b[3]);
		// A LayoutBox is laid out at once, so its contents match the new size.
		if (target instanceof LayoutBox) {
			((LayoutBox) target).validateNow();
		}
	}
}
