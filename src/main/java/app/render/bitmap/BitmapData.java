/*
 * Copies an Android bitmap's pixels into a direct buffer of RGBA bytes. The buffer can be dropped;
 * after that isReleased is true and getPixels returns null.
 */
package app.render.bitmap;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Pixels of a decoded image, RGBA bytes in rows from the top, ready for glTexImage2D.
 */
public class BitmapData {
	private final int width;
	private final int height;
	private ByteBuffer pixels;

	public BitmapData(Bitmap bitmap) {
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
		int[] argb = new int[this.width * this.height];
		bitmap.getPixels(argb, 0, this.width, 0, 0, this.width, this.height);
		// Four bytes per pixel, so a 100 by 50 image takes 20000 bytes; direct allocation lets GL
		// read the buffer.
		this.pixels = ByteBuffer.allocateDirect(argb.length * 4).order(ByteOrder.nativeOrder());
		for (int c : argb) {
			// Reorders ARGB to RGBA: 0x80FF0000 becomes the bytes FF, 00, 00, 80.
			this.pixels.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
		}
		// Rewinds so a reader starts at the first pixel.
		this.pixels.position(0);
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	public ByteBuffer getPixels() {
		return this.pixels;
	}

	public boolean isReleased() {
		return this.pixels == null;
	}

	/**
	 * Drops the pixels; the name only tells the log whose buffer it was.
	 */
	public void release(String sourceName) {
		this.pixels = null;
	}
}
