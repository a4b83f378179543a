/*
 * Bundles a decoded photo, its sky mask and its landscape with the full photo size and the
 * sampling factors, so code can convert between sampled and full-photo pixels.
 */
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

	/** How many full-photo pixels one pixel of the shown preview stands for. */
	public float scale = 1;

	/** The photo lies wider than tall as it is shown (after its rotation). */
	public boolean isLandscapePhoto() {
		// Falls back to the bitmap's own size when the full size was never set, so photo must not
		// be null in that case.
		int w = photoWidth > 0 ? photoWidth : photo.getWidth();
		int h = photoHeight > 0 ? photoHeight : photo.getHeight();
		int rotation = landscapeInfo != null ? landscapeInfo.getManifest().getFirstView().getRotation() : 0;
		// A rotation of 90 or 270 swaps the sides: a 4000x3000 photo turned 90 degrees is not
		// landscape, because h > w is false. Unturned, a square counts as landscape; turned, it
		// does not.
		return rotation / 90 % 2 != 0 ? h > w : w >= h;
	}
}
