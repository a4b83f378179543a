/*
 * Cuts three regions out of one frame on demand. Each getter builds a new TextureRegion on the
 * frame's base texture, offset from the frame's own x and y along the chosen axis. Any orientation
 * other than VERTICAL cuts along the width.
 */
package rs.lib.gl.texture;

import app.render.gl.TextureRegion;
import rs.lib.mp.pixi.Rectangle;

/**
 * A three-slice skin: a frame cut along its orientation into a fixed first part, a stretched
 * middle and a fixed last part, firstSize and lastSize long.
 */
public class SizedSkin {
	public static final int HORIZONTAL = 1;
	public static final int VERTICAL = 2;
	public static final int DEFAULT_MODE = HORIZONTAL;

	private final TextureRegion frame;
	private final float firstSize;
	private final float lastSize;
	private final int orientation;

	public SizedSkin(TextureRegion frame, float firstSize, float lastSize) {
		this(frame, firstSize, lastSize, DEFAULT_MODE);
	}

	public SizedSkin(TextureRegion frame, float firstSize, float lastSize, int orientation) {
		this.frame = frame;
		this.firstSize = firstSize;
		this.lastSize = lastSize;
		this.orientation = orientation;
	}

	public TextureRegion getFrame() {
		return frame;
	}

	public int getOrientation() {
		return orientation;
	}

	public float getFirstSize() {
		return firstSize;
	}

	public float getLastSize() {
		return lastSize;
	}

	public TextureRegion getFirstImage() {
		return slice(0, firstSize);
	}

	/** The last part. */
	public TextureRegion getSecondImage() {
		// Example: a frame 100 wide with firstSize 10 and lastSize 20 gives the first part at
		// 0..10, this last part at 80..100 and the middle at 10..80.
		return slice(length() - lastSize, lastSize);
	}

	/** The middle, stretched part. */
	public TextureRegion getThirdImage() {
		// The middle is whatever length remains between the two fixed parts.
		return slice(firstSize, length() - firstSize - lastSize);
	}

	private float length() {
		Rectangle f = frame.getFrame();
		return orientation == VERTICAL ? f.getHeight() : f.getWidth();
	}

	private TextureRegion slice(float start, float size) {
		Rectangle f = frame.getFrame();
		Rectangle r = orientation == VERTICAL
				? new Rectangle(f.getX(), f.getY() + start, f.getWidth(), size)
				: new Rectangle(f.getX() + start, f.getY(), size, f.getHeight());
		return new TextureRegion(frame.getBaseTexture(), r);
	}
}
