/*
 * Maps the EXIF orientation tag of a JPEG stream to the clockwise rotation that shows it upright,
 * using Android's ExifInterface.
 */
package yo.lib.utils;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the EXIF orientation of a JPEG.
 */
public final class ExifUtils {
	/**
	 * The mark's read limit of 1 MiB: if more than that is read before the caller's reset(), the
	 * mark may no longer be valid.
	 */
	private static final int MARK_LIMIT = 1 << 20;

	private ExifUtils() {
	}

	/**
	 * Clockwise rotation in degrees (0, 90, 180 or 270) that turns the picture upright; 0 when the
	 * stream has no orientation tag. A stream that supports marks is marked first, so the caller
	 * can reset() it and decode the picture from the start.
	 */
	public static int getRotation(InputStream in) throws IOException {
		if (in.markSupported()) in.mark(MARK_LIMIT);
		ExifInterface exif = new ExifInterface(in);
		// A missing tag defaults to ORIENTATION_NORMAL, which toDegrees maps to 0.
		return toDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
	}

	public static int toDegrees(int orientation) {
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
			// A mirrored orientation gives the rotation it pairs with, and the mirroring itself is
			// not reported; FLIP_HORIZONTAL falls through to 0.
			case ExifInterface.ORIENTATION_TRANSPOSE:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
			case ExifInterface.ORIENTATION_TRANSVERSE:
				return 270;
			default:
				return 0;
		}
	}
}
