/*
 * Fetches a shared bitmap from BitmapManager on the app's background thread, either from a path or
 * from a resource id. Each successful run counts as one user of the cache entry, and release()
 * gives that user back.
 */
package app.render.bitmap;

import android.content.Context;

import engine.core.App;
import rs.lib.mp.task.ExecutorTask;

/**
 * Decodes an image through BitmapManager on the background thread; the bitmap is one user of
 * the cache entry until release.
 */
public class BitmapLoadTask extends ExecutorTask<BitmapData> {
	private final String path;
	private final boolean isRelative;
	private final Context context;
	private final int resourceId;
	private boolean released;

	public BitmapLoadTask(String path, boolean isRelative, String name) {
		// The executor posts the run to the app's background thread.
		super(r -> App.getInstance().backgroundThread.post(r));
		this.path = path;
		this.isRelative = isRelative;
		this.context = null;
		// A null context and an id of -1 mark the path form; the other constructor leaves path
		// null instead.
		this.resourceId = -1;
		setName(name + ": " + path);
	}

	public BitmapLoadTask(Context context, int resourceId, String name) {
		super(r -> App.getInstance().backgroundThread.post(r));
		this.path = null;
		this.isRelative = false;
		this.context = context;
		this.resourceId = resourceId;
		setName(name + ": resource " + resourceId);
	}

	@Override
	protected void doRun() {
		// Uses the path when there is one, otherwise the resource.
		BitmapData bitmap = this.path != null
				? BitmapManager.getInstance().getCachedBitmap(this.path, this.isRelative)
				: BitmapManager.getInstance().getCachedBitmap(this.context, this.resourceId);
		if (bitmap == null) {
			// A failed decode ends the run with this exception and sets no result.
			throw new IllegalStateException("Can't decode " + getName());
		}
		setResult(bitmap);
	}

	public BitmapData getBitmap() {
		return getResult();
	}

	/**
	 * Gives the bitmap back to the cache; a second call does nothing.
	 */
	public void release() {
		// Only a task that has a result gives it back, and only once, so the count drops by one
		// per task.
		if (this.released || getResult() == null) return;
		this.released = true;
		if (this.path != null) {
			BitmapManager.getInstance().release(this.path, this.isRelative);
		} else {
			BitmapManager.getInstance().release(this.context, this.resourceId);
		}
	}
}
