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
	// The ground band: a screen rectangle near the horizon where the street's ground is bent up
	// so that its top edge meets the horizon. Off until enabled.
	private float bandLeft = Float.NaN;
	private float bandBottom = Float.NaN;
	private float bandRight = Float.NaN;
	private float bandTop = Float.NaN;
	private float horizonLevel = Float.NaN;
	private boolean enabled = true;

	/** The ground band's screen rectangle (bottom below top, so bottom > top). */
	public void setBounds(float left, float bottom, float right, float top) {
		bandLeft = left;
		bandBottom = bottom;
		bandRight = right;
		bandTop = top;
		changed.dispatch(new Event(Event.Companion.getChange()));
	}

	/** The screen y of the horizon, the depth the band's top edge is drawn to. */
	public void setHorizonLevel(float y) {
		horizonLevel = y;
		changed.dispatch(new Event(Event.Companion.getChange()));
	}

	public float getHorizonLevel() {
		return horizonLevel;
	}

	public void setEnabled(boolean value) {
		if (enabled == value) return;
		enabled = value;
		changed.dispatch(new Event(Event.Companion.getChange()));
	}

	public boolean isEnabled() {
		return enabled;
	}

	private boolean isBending() {
		return enabled && !Float.isNaN(horizonLevel) && !Float.isNaN(bandTop) && bandBottom > bandTop;
	}

	/**
	 * The depth of the ground point drawn at screen y: the street's z is the ground's screen y,
	 * stretched inside the band so the band's top edge lies on the horizon.
	 */
	public float convert(float y) {
		if (!isBending() || y < bandTop || y > bandBottom) return y;
		return horizonLevel + (y - bandTop) * (bandBottom - horizonLevel) / (bandBottom - bandTop);
	}

	/** A screen x to the x of the picture plane at depth 0. */
	public float toLocalX(float x) {
		return unmapX(x, 0);
	}

	/** Lets go of what the projector listens to. */
	public void dispose() {
		changed.removeAll();
	}
}
