/*
 * Wraps a Bitmap in BitmapData and rewrites its RGBA bytes in place, either multiplying the colour
 * by a tint or spreading the alpha into the colour channels.
 */
package rs.lib.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

import app.render.bitmap.BitmapData;

/**
 * Turns decoded bitmaps into texture buffers (RGBA bytes) ready for upload.
 */
public final class TextureUtil {
	public static final int FORMAT_ALPHA = GLES20.GL_ALPHA;
	public static final int FORMAT_COLOR = GLES20.GL_RGBA;

	private TextureUtil() {
	}

	/**
	 * The bitmap's pixels with their colour multiplied by tint (0xRRGGBB; 0xffffff keeps them, 0 makes them black).
	 */
	public static BitmapData createBuffer(Bitmap bitmap, String name, int tint) {
		BitmapData data = new BitmapData(bitmap);
		tint &= 0xffffff;
		// A full 0xffffff tint would leave every byte unchanged, so the loop is skipped.
		if (tint == 0xffffff) return data;
		int r = (tint >> 16) & 0xff;
		int g = (tint >> 8) & 0xff;
		int b = tint & 0xff;
		ByteBuffer pixels = data.getPixels();
		int n = data.getWidth() * data.getHeight() * 4;
		for (int i = 0; i < n; i += 4) {
			// Each channel is read unsigned and scaled by tint/255 with integer division; for
			// example, red 200 with tint red 128 gives 25600 / 255 = 100. Alpha, at offset 3, is
			// untouched.
			pixels.put(i, (byte) ((pixels.get(i) & 0xff) * r / 255));
			pixels.put(i + 1, (byte) ((pixels.get(i + 1) & 0xff) * g / 255));
			pixels.put(i + 2, (byte) ((pixels.get(i + 2) & 0xff) * b / 255));
		}
		return data;
	}

	/**
	 * The bitmap's pixels; with FORMAT_ALPHA the alpha (e.g. a grey depth map decoded as ALPHA_8)
	 * is copied into the colour channels too, so a shader reads the value from any channel.
	 */
	public static BitmapData createTexture(Bitmap bitmap, int format, String name) {
		BitmapData data = new BitmapData(bitmap);
		if (format != FORMAT_ALPHA) return data;
		ByteBuffer pixels = data.getPixels();
		int n = data.getWidth() * data.getHeight() * 4;
		for (int i = 0; i < n; i += 4) {
			byte a = pixels.get(i + 3);
			// The buffer is read as 4 bytes per pixel with alpha at offset 3; absolute get and put
			// leave its position unchanged.
			pixels.put(i, a).put(i + 1, a).put(i + 2, a);
		}
		return data;
	}
}
