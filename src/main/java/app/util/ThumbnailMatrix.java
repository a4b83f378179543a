/*
 * Builds in out a transform that draws a photo into a thumbnail rectangle. The photo is turned
 * about its origin and shifted back into positive space. It is then scaled evenly to cover the
 * rectangle and centred on it.
 */
package app.util;

import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * The transform that draws a photo, turned by its rotation, into a thumbnail rectangle.
 */
public class ThumbnailMatrix {
	/**
	 * The photo of width x height, turned by rotation (0, 90, 180 or 270 degrees), is scaled to
	 * cover the rectangle and centred on it; what overhangs is cut by the rectangle.
	 */
	public static void compute(int width, int height, Rect rect, Matrix out, int rotation) {
		out.reset();
		out.postRotate(rotation);
		// the translate brings the turned photo back to 0,0
		if (rotation == 90) {
			out.postTranslate(height, 0);
		} else if (rotation == 180) {
			out.postTranslate(width, height);
		} else if (rotation == 270) {
			out.postTranslate(0, width);
		}
		boolean turned = rotation / 90 % 2 != 0;
		float w = turned ? height : width;
		float h = turned ? width : height;
		// e.g. a 400x300 photo turned 90 is 300x400; for a 100x100 rectangle the scale is max(1/3,
		// 1/4) = 1/3, giving 100x133.3, moved up by 16.7.
		float scale = Math.max(rect.width() / w, rect.height() / h);
		out.postScale(scale, scale);
		out.postTranslate(rect.left + (rect.width() - w * scale) / 2, rect.top + (rect.height() - h * scale) / 2);
	}
}
