package gfx.core;

import rs.lib.Kicker;

/**
 * A perspective mapper whose subclasses bend the ground (Americana's street) through Kicker's projectY.
 */
public class Projector extends Kicker {
	/** Lets go of what the projector listens to. */
	public void dispose() {
	}
}
