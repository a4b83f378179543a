/*
 * Splits a region into a 3×3 grid of new regions on the same base texture; the grid is computed
 * once in the constructor and returned by the getters.
 */
package rs.lib.gl.sprite;

import app.render.gl.TextureRegion;
import rs.lib.mp.pixi.Rectangle;

/**
 * A region cut in nine by its slice rect (in the region's own pixels): the corners, the four
 * edges and the center, each a region of the same texture.
 */
public class NineSliceTextures {
	private final TextureRegion texture;
	private final Rectangle sliceRect;
	private final TextureRegion[] pieces = new TextureRegion[9];

	public NineSliceTextures(TextureRegion texture, Rectangle sliceRect) {
		this.texture = texture;
		this.sliceRect = sliceRect;
		Rectangle frame = texture.getFrame();
		float[] xs = {0, sliceRect.getX(), sliceRect.getX() + sliceRect.getWidth(), frame.getWidth()};
		// These are the four cut positions on each axis; for example, a 30-wide frame with slice x
		// 10 and width 10 gives xs {0, 10, 20, 30}, so each column is 10 pixels wide.
		float[] ys = {0, sliceRect.getY(), sliceRect.getY() + sliceRect.getHeight(), frame.getHeight()};
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				// Pieces are stored row by row at index row * 3 + col. They are shifted by the
				// frame's origin so that they address the base texture rather than the region.
				this.pieces[row * 3 + col] = new TextureRegion(texture.getBaseTexture(), new Rectangle(frame.getX() + xs[col],
						frame.getY() + ys[row], xs[col + 1] - xs[col], ys[row + 1] - ys[row]));
			}
		}
	}

	public TextureRegion getTexture() {
		return this.texture;
	}

	public Rectangle getSliceRect() {
		return this.sliceRect;
	}

	public TextureRegion getTopLeft() {
		return this.pieces[0];
	}

	public TextureRegion getTopCenter() {
		return this.pieces[1];
	}

	public TextureRegion getTopRight() {
		return this.pieces[2];
	}

	public TextureRegion getMiddleLeft() {
		return this.pieces[3];
	}

	public TextureRegion getMiddleCenter() {
		return this.pieces[4];
	}

	public TextureRegion getMiddleRight() {
		return this.pieces[5];
	}

	public TextureRegion getBottomLeft() {
		return this.pieces[6];
	}

	public TextureRegion getBottomCenter() {
		return this.pieces[7];
	}

	public TextureRegion getBottomRight() {
		return this.pieces[8];
	}
}
