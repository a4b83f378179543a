/*
 * Caches decoded images by key and counts their users under one lock. getCachedBitmap decodes on a
 * miss and adds a user; release removes one. When the last user leaves, the entry goes and its
 * pixels are dropped. get only looks up an entry and adds no user.
 */
package app.render.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.HashMap;

import engine.core.Log2;

/**
 * Decoded images shared by textures, counted by users: a path (relative to the assets, or a file)
 * or a context's resource id. An entry is freed when its last user releases it.
 */
public class BitmapManager {
	private static BitmapManager instance;

	/**
	 * The two maps share keys: an entry is in both or in neither.
	 */
	private final HashMap<String, BitmapData> bitmaps = new HashMap<>();
	private final HashMap<String, Integer> users = new HashMap<>();

	public static synchronized BitmapManager getInstance() {
		if (instance == null) instance = new BitmapManager();
		return instance;
	}

	private static String key(String path, boolean isRelative) {
		// The prefix keeps an asset and a file with the same path apart: "asset:a.png" and
		// "file:a.png".
		return (isRelative ? "asset:" : "file:") + path;
	}

	private static String key(Context context, int resourceId) {
		return "res:" + resourceId;
	}

	public synchronized BitmapData get(String path, boolean isRelative) {
		// Adds no user, so the result is good only while some user holds the entry.
		return this.bitmaps.get(key(path, isRelative));
	}

	public synchronized BitmapData get(Context context, int resourceId) {
		return this.bitmaps.get(key(context, resourceId));
	}

	public synchronized void retain(String path, boolean isRelative) {
		retain(key(path, isRelative));
	}

	public synchronized void retain(Context context, int resourceId) {
		retain(key(context, resourceId));
	}

	public synchronized void release(String path, boolean isRelative) {
		release(key(path, isRelative));
	}

	public synchronized void release(Context context, int resourceId) {
		release(key(context, resourceId));
	}

	/**
	 * The cached image, decoded on the first call; each call is a new user to release.
	 */
	public synchronized BitmapData getCachedBitmap(String path, boolean isRelative) {
		String key = key(path, isRelative);
		BitmapData data = this.bitmaps.get(key);
		// A miss decodes and stores the entry with zero users; the retain below raises that to
		// one.
		if (data == null) {
			Bitmap bitmap;
			try {
				if (isRelative) {
					try (InputStream in = engine.core.App.getInstance().getContext().getAssets().open(path)) {
						bitmap = BitmapFactory.decodeStream(in);
					}
				} else {
					bitmap = BitmapFactory.decodeFile(path);
				}
			} catch (Exception e) {
				Log2.error("BitmapManager, can't read " + path + ", " + e);
				// A read error adds no entry and returns null.
				return null;
			}
			if (bitmap == null) return null;
			data = put(key, bitmap);
		}
		// Every successful call adds one user: two calls give 2, two releases then free the entry.
		retain(key);
		return data;
	}

	public synchronized BitmapData getCachedBitmap(Context context, int resourceId) {
		String key = key(context, resourceId);
		BitmapData data = this.bitmaps.get(key);
		if (data == null) {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
			if (bitmap == null) return null;
			data = put(key, bitmap);
		}
		retain(key);
		return data;
	}

	public synchronized String getStats() {
		long bytes = 0;
		for (BitmapData data : this.bitmaps.values()) {
			// Counts four bytes per pixel: one 1024 by 1024 image is 4194304 bytes, which reports
			// as mb=4.
			bytes += (long) data.getWidth() * data.getHeight() * 4;
		}
		return "bitmaps=" + this.bitmaps.size() + ", mb=" + (bytes / 1000 / 1000);
	}

	private BitmapData put(String key, Bitmap bitmap) {
		BitmapData data = new BitmapData(bitmap);
		// The pixels are already copied, so the Android bitmap is recycled.
		bitmap.recycle();
		this.bitmaps.put(key, data);
		this.users.put(key, 0);
		return data;
	}

	private void retain(String key) {
		Integer n = this.users.get(key);
		// A key that is not cached gains no user.
		if (n != null) this.users.put(key, n + 1);
	}

	private void release(String key) {
		Integer n = this.users.get(key);
		if (n == null) return;
		// Above one user, the count only drops; at one, the entry is removed.
		if (n > 1) {
			this.users.put(key, n - 1);
			return;
		}
		this.users.remove(key);
		BitmapData data = this.bitmaps.remove(key);
		if (data != null) data.release(key);
	}
}
