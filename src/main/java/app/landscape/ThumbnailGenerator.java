/*
 * Turns a photo source into a cached, centre-cropped JPEG of the requested size. generate names
 * the cache file from the landscape id (or the uri) and the size, and returns an existing
 * non-empty file at once. Otherwise it decodes the photo twice through decode and openPhoto, first
 * for its bounds only and then subsampled, draws the crop scaled onto a new bitmap and writes it
 * at JPEG quality 90. Read failures give null, and an IOException also deletes the file.
 */
package app.landscape;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import engine.core.App;
import engine.core.Log2;

import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.utils.IoUtils;
import yo.valdero.core.io.UriStreamOpener;

/**
 * Makes a width x height JPEG thumbnail of a landscape's photo.jpg (in a landscape zip, a landscape
 * directory or a content uri of a zip), cropped from the centre, in the cache directory; a
 * thumbnail made before is reused.
 */
public class ThumbnailGenerator {
	private static final String PHOTO = "photo.jpg";

	private final String cacheDir;

	public ThumbnailGenerator(String cacheDir) {
		this.cacheDir = cacheDir;
	}

	/** The thumbnail file, or null when the photo can't be read. */
	public File generate(Uri photo, LandscapeInfo landscape, int width, int height) {
		String key = landscape != null && landscape.getLandscapeId() != null ? landscape.getLandscapeId() : photo.toString();
		File file = new File(cacheDir, "thumb_" + Integer.toHexString(key.hashCode()) + "_" + width + "x" + height + ".jpg");
		// A zero-length file, such as a failed write can leave, is made again.
		if (file.isFile() && file.length() > 0) {
			return file;
		}
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			decode(photo, bounds);
			// When openPhoto finds no photo.jpg the bounds stay at 0, which ends the call here.
			if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
				Log2.warn("ThumbnailGenerator", "no photo in %s", photo);
				return null;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// Doubles the sample size while the halved photo still covers the thumbnail on both
			// axes. A 3000x3000 photo for 400x300 stops at 4 (750x750), since 3000/8 = 375 < 400.
			while (bounds.outWidth / (options.inSampleSize * 2) >= width && bounds.outHeight / (options.inSampleSize * 2) >= height) {
				options.inSampleSize *= 2;
			}
			Bitmap source = decode(photo, options);
			if (source == null) {
				return null;
			}
			Bitmap thumb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// The larger ratio makes the crop fill the thumbnail. For 750x750 into 400x300 the
			// scale is 0.533, the crop is 750x563 after rounding, and top is (750-563)/2 = 93,
			// cutting off the top and bottom.
			float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
			int cropWidth = Math.round(width / scale);
			int cropHeight = Math.round(height / scale);
			int left = (source.getWidth() - cropWidth) / 2;
			int top = (source.getHeight() - cropHeight) / 2;
			new Canvas(thumb).drawBitmap(source, new Rect(left, top, left + cropWidth, top + cropHeight), new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
			source.recycle();
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				IoUtils.closeSilently(out);
				thumb.recycle();
			}
			return file;
		} catch (IOException e) {
			Log2.warn("ThumbnailGenerator", "generate: %s", e);
			file.delete();
			return null;
		}
	}

	private Bitmap decode(Uri photo, BitmapFactory.Options options) throws IOException {
		InputStream in = openPhoto(photo);
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			IoUtils.closeSilently(in);
		}
	}

	/** The photo entry's stream, or null when there is none. */
	private InputStream openPhoto(Uri photo) throws IOException {
		if ("file".equals(photo.getScheme())) {
			File source = new File(photo.getPath());
			if (source.isDirectory()) {
				File entry = new File(source, PHOTO);
				return entry.isFile() ? new FileInputStream(entry) : null;
			}
		}
		// A file uri that is not a directory, and every other scheme, is read as a zip.
		ZipInputStream zip = new ZipInputStream(new UriStreamOpener(App.getInstance().getContext()).open(photo));
		ZipEntry entry;
		while ((entry = zip.getNextEntry()) != null) {
			if (PHOTO.equals(entry.getName())) {
				// The stream is left positioned at the entry, so reading it yields only that
				// entry's bytes; closing it closes the whole zip.
				return zip;
			}
		}
		IoUtils.closeSilently(zip);
		return null;
	}
}
