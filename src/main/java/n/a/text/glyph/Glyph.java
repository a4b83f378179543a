/*
 * Plain data record read by GlTextRenderer, which draws region with its ink at pen x plus offsetX
 * and y minus offsetY, then moves the pen on by advance.
 */
package n.a.text.glyph;

import android.graphics.Bitmap;

import app.render.gl.TextureRegion;

/**
 * One rasterized character: its bitmap, the offsets of the ink from the pen position, the
 * advance, and its region in the font atlas once placed.
 */
public class Glyph {
	public int advance;
	public int offsetX;
	public int offsetY;
	public Bitmap bitmap;
	public TextureRegion region;
}
