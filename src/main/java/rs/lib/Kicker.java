package rs.lib;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * An actor's perspective mapper: a world point at depth z is drawn toward the vanishing point,
 * scaled by focalLength / (focalLength + z). {@link #changed} is dispatched when the projection
 * changes.
 */
public class Kicker {
	public final Signal<Event> changed = new Signal<>();
	private float vanishX = 0;
	private float vanishY = 0;
	private float focalLength = 1000;

	public void setProjection(float vanishX, float vanishY, float focalLength) {
		this.vanishX = vanishX;
		this.vanishY = vanishY;
		this.focalLength = focalLength;
		changed.dispatch(new Event(Event.Companion.getChange()));
	}

	public float scaleAt(float z) {
		return focalLength / (focalLength + z);
	}

	public float mapX(float x, float z) {
		return vanishX + (x - vanishX) * scaleAt(z);
	}

	public float mapY(float y, float z) {
		return vanishY + (y - vanishY) * scaleAt(z);
	}

	public float unmapX(float x, float z) {
		return vanishX + (x - vanishX) / scaleAt(z);
	}

	public float unmapY(float y, float z) {
		return vanishY + (y - vanishY) / scaleAt(z);
	}

	/** The height of the eye: the vanishing point's y. */
	public void setY(float y) {
		setProjection(vanishX, y, focalLength);
	}

	/** The eye's distance from the picture plane. */
	public void setZ(float z) {
		setProjection(vanishX, vanishY, z);
	}
}
