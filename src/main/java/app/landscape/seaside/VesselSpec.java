/*
 * Immutable channel settings, built from seven constructor values and read through eleven final
 * fields.
 */
package app.landscape.seaside;

/**
 * One sea channel of SeaScene: the range a vessel's scrub length (its speed, for the cutters) is
 * drawn from, the x range of its path, and the layer the channel sits behind (null for on top).
 */
public class VesselSpec {
	public final float minScrubLength;
	public final float maxScrubLength;
	public final float minSpeed;
	public final float maxSpeed;
	public final float minY;
	public final float maxY;
	public final float minX;
	public final float maxX;
	public final float startX;
	public final float endX;
	public final String layerName;

	public VesselSpec(float minScrubLength, float maxScrubLength, float minY, float maxY, float minX, float maxX, String layerName) {
		// minSpeed and maxSpeed repeat the scrub-length bounds, and startX and endX repeat minX
		// and maxX, so each pair of names reads the same numbers.
		this.minScrubLength = minSpeed = minScrubLength;
		this.maxScrubLength = maxSpeed = maxScrubLength;
		this.minY = minY;
		this.maxY = maxY;
		this.minX = startX = minX;
		this.maxX = endX = maxX;
		this.layerName = layerName;
	}
}
