package rs.lib.gl.control;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import rs.lib.mp.u.DisplayObject2;

/**
 * Supplies the lazily created bounds rectangle used for clipping.
 */
final class BoundsFactory extends Lambda<DisplayObject2> implements Function0<DisplayObject2> {
	public static final BoundsFactory INSTANCE = new BoundsFactory();

	@Override
	public final DisplayObject2 invoke() {
		return new DisplayObject2();
	}

	BoundsFactory() {
		super(0);
	}
}
