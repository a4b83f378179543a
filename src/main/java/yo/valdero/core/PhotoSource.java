package yo.valdero.core;

import android.graphics.Bitmap;

import yo.lib.gl.stage.landscape.LandscapeInfo;

/**
 * A photo for a photo landscape: the picture, its mask (the sky cut out, possibly smaller than the
 * photo) and the landscape it belongs to.
 */
public class PhotoSource {
	public Bitmap photo;
	public Bitmap mask;
	public LandscapeInfo landscapeInfo;
	/** The full photo's size in pixels; photo may be a smaller sample of it. */
	public int photoWidth;
	public int photoHeight;
	/** How many full-photo pixels one pixel of photo stands for. */
	public int realSampleSize = 1;

	/** True once the photo is gone (never set, or recycled). */
	public boolean isDisposed() {
		return photo == null || photo.isRecycled();
	}
}
