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
}
