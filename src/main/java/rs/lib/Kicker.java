/*
 * Maps world points to the screen in one of two modes, chosen on each call by whether a ground is
 * set. Without it, points scale toward the vanishing point, with optional wrapping of x and
 * clamping of y to the area. With it, setBounds, setHorizonLevel and setEnabled define how screen
 * y and depth convert into each other. The unmap methods invert the mapping. Every setter that
 * changes it dispatches changed.
 */
package rs.lib;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * An actor's perspective mapper: a world point at depth z is drawn toward the vanishing point,
 * scaled by focalLength / (focalLength + z). Once the ground is set (setBounds), x is drawn as it
 * is, an actor at depth z stands on the ground line at that depth (worldY lifts it by that many
 * pixels) and is scaled by that line's distance below the horizon, 1 on the nearer ground point.
 * {@link #changed} is dispatched when the projection changes.
 */
public class Kicker {
	/**
	 * Dispatched with a change event by every setter here except setFadeHeight.
	 */
	public final Signal<Event> changed = new Signal<>();
	private float vanishX = 0;
	private float vanishY = 0;
	/**
	 * Default: at z 1000 a point is drawn at half scale.
	 */
	private float focalLength = 1000;

	public void setProjection(float vanishX, float vanishY, float focalLength) {
		this.vanishX = vanishX;
		this.vanishY = vanishY;
		this.focalLength = focalLength;
		changed.dispatch(new Event(Event.Companion.getChange()));
	}

	public float scaleAt(float z) {
		// With the horizon set and enabled this reduces to groundZ2 / z: nearer point at depth 10
		// and z 20 give 0.5.
		if (isGrounded()) return (groundY(z) - horizonLevel) / (groundY2 - horizonLevel);
		// z 0 gives 1; negative z draws larger.
		return focalLength / (focalLength + z);
	}

	public float mapX(float x, float z) {
		if (isGrounded()) return x;
		// Wraps into 0..areaWidth, negatives included: x -50 in a 400-wide area becomes 350.
		if (looped && !Float.isNaN(areaWidth) && areaWidth > 0) x = ((x % areaWidth) + areaWidth) % areaWidth;
		return vanishX + (x - vanishX) * scaleAt(z);
	}

	public float mapY(float y, float z) {
		// projectY gets NaN for x, then y is added to the ground line's screen y at depth z.
		if (isGrounded()) return projectY(Float.NaN, groundY(z)) + y;
		if (heightClamped && !Float.isNaN(areaHeight) && y > areaHeight) y = areaHeight;
		return vanishY + (y - vanishY) * scaleAt(z);
	}

	public float unmapX(float x, float z) {
		if (isGrounded()) return x;
		// Undoes the scaling only: a wrapped x comes back wrapped.
		return vanishX + (x - vanishX) / scaleAt(z);
	}

	public float unmapY(float y, float z) {
		if (isGrounded()) return y - projectY(Float.NaN, groundY(z));
		// Undoes the scaling only: a y clamped by mapY comes back as the area's bottom.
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
	// The ground's depth scale: two screen points of the ground, y1 at depth z1 and y2 at depth
	// z2 (lower on the screen, nearer), and the horizon's screen y.
	private float groundY1 = Float.NaN;
	private float groundZ1 = Float.NaN;
	private float groundY2 = Float.NaN;
	private float groundZ2 = Float.NaN;
	private float horizonLevel = Float.NaN;
	private boolean enabled = true;

	/** Two ground points: screen y1 lies at depth z1, screen y2 at depth z2. */
	public void setBounds(float y1, float z1, float y2, float z2) {
		groundY1 = y1;
		groundZ1 = z1;
		groundY2 = y2;
		groundZ2 = z2;
		changed.dispatch(new Event(Event.Companion.getChange()));
	}

	/** The screen y of the horizon, where the ground's depth runs to infinity. */
	public void setHorizonLevel(float y) {
		horizonLevel = y;
		changed.dispatch(new Event(Event.Companion.getChange()));
	}

	/** On: depth grows in perspective toward the horizon; off: straight between the two points. */
	public void setEnabled(boolean value) {
		if (enabled == value) return;
		enabled = value;
		changed.dispatch(new Event(Event.Companion.getChange()));
	}

	/** The depth of the ground point drawn at screen y; y itself while no ground is set. */
	public float convert(float y) {
		// No ground, or two points on the same screen row: y passes through unchanged.
		if (Float.isNaN(groundY1) || groundY1 == groundY2) return y;
		if (enabled && !Float.isNaN(horizonLevel)) {
			// depth * (y - horizon) is constant on the ground: taken from the nearer point
			if (y <= horizonLevel) return Float.POSITIVE_INFINITY;
			// E.g. horizon 100, nearer point y 500 at depth 10: y 300 gives 10 * 400 / 200 = 20.
			// In this mode y1 and z1 only switch the ground on.
			return groundZ2 * (groundY2 - horizonLevel) / (y - horizonLevel);
		}
		// Straight line through both points, also past them: y1 200 at depth 40 and y2 500 at
		// depth 10 give depth 25 at y 350.
		return groundZ1 + (y - groundY1) * (groundZ2 - groundZ1) / (groundY2 - groundY1);
	}

	/** The screen y of the ground line at depth z: convert's inverse. */
	private float groundY(float z) {
		// The same example backwards: depth 20 gives 100 + 10 * 400 / 20 = 300.
		if (enabled && !Float.isNaN(horizonLevel)) return horizonLevel + groundZ2 * (groundY2 - horizonLevel) / z;
		return groundY1 + (z - groundZ1) * (groundY2 - groundY1) / (groundZ2 - groundZ1);
	}

	private boolean isGrounded() {
		// Setting y1 equal to y2, or NaN, turns the ground mode off for every map method.
		return !Float.isNaN(groundY1) && groundY1 != groundY2;
	}

	/** The y at which the ground point (x, y) is drawn; the base draws it where it is, subclasses bend the ground (x may be NaN: mapY does not know it). */
	public float projectY(float x, float y) {
		return y;
	}

	/** Lets go of what the projector listens to. */
	public void dispose() {
		// Drops every listener of changed, including ones others added.
		changed.removeAll();
	}

	/** The projection's ground constant: speed / z is the on-screen scale at a depth z well beyond the focal length (on the ground: the nearer point's depth). */
	public float getSpeed() {
		// On the ground, with the horizon set and enabled, scaleAt is exactly groundZ2 / z.
		if (isGrounded()) return groundZ2;
		return focalLength;
	}
	// The mapped area (setSize): width x height with the vanishing point at its centre; its bottom is the ground line.
	private float areaWidth = Float.NaN;
	private float areaHeight = Float.NaN;
	private float fadeHeight = 0;
	private boolean looped = false;
	private boolean heightClamped = false;

	/** The mapped area, its vanishing point at the centre, seen from focalLength. */
	public void setSize(int width, int height, int focalLength) {
		areaWidth = width;
		areaHeight = height;
		// E.g. 800 by 600 puts the vanishing point at (400, 300).
		setProjection(width / 2f, height / 2f, focalLength);
	}

	/** Below the area's bottom, objects fade out over this many pixels (0: no fade). */
	public void setFadeHeight(float value) {
		fadeHeight = value;
	}

	/** Looped: x wraps around the area's width. */
	public void setLooped(boolean value) {
		looped = value;
		changed.dispatch(new Event(Event.Companion.getChange()));
	}

	/** Clamped: y is kept at or above the area's bottom. */
	public void setHeightClamped(boolean value) {
		heightClamped = value;
		changed.dispatch(new Event(Event.Companion.getChange()));
	}

	/** The alpha of an object at world y: 1 in the area, fading to 0 over fadeHeight below its bottom. */
	public float alphaAt(float y) {
		// Example: areaHeight 400 and fadeHeight 50 give 0.5 at y 425 and 0 from y 450 on. No area
		// or no fade height leaves everything opaque.
		if (fadeHeight <= 0 || Float.isNaN(areaHeight) || y <= areaHeight) return 1;
		return Math.max(0, 1 - (y - areaHeight) / fadeHeight);
	}
}
