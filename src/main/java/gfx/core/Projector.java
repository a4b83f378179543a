package gfx.core;

import rs.lib.Kicker;

/**
 * A perspective mapper that also projects points of the ground picture: the base draws them where
 * they are; subclasses bend the ground (Americana's street).
 */
public class Projector extends Kicker {
	/** The y at which the ground point (x, y) is drawn. */
	public float projectY(float x, float y) {
		return y;
	}

	/** Lets go of what the projector listens to. */
	public void dispose() {
	}
}
