/*
 * All three values are final and set once in the constructor, so a spot never changes after it is
 * made.
 */
package app.ui.symbol;

/** A flower's place on the hippobus roof (unscaled symbol units) and its size. */
public class FlowerSpot {
	public final float offsetX;
	public final float offsetY;
	public final float scale;

	public FlowerSpot(float offsetX, float offsetY, float scale) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.scale = scale;
	}
}
