/*
 * Supplies a new empty Rectangle each time it is invoked; LayoutBox hands the single INSTANCE to a
 * lazy holder for its clip bounds.
 */
package rs.lib.gl.control;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import rs.lib.mp.pixi.Rectangle;

final class BoundsFactory extends Lambda<Rectangle> implements Function0<Rectangle> {
	public static final BoundsFactory INSTANCE = new BoundsFactory();

	@Override
	public final Rectangle invoke() {
		return new Rectangle();
	}

	BoundsFactory() {
		super(0);
	}
}
