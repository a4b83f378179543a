/*
 * Loads landscape thumbnails into ThumbnailView items through the shared Picasso instance, with
 * optional rounded corners. loadThumbnail routes each item: local content or file landscapes load
 * their thumbnail URL and, if that fails, fall back to a ThumbnailTask that renders a thumbnail
 * file and announces it through loadedEvent. Other items are downloaded by URL and tagged so
 * cancelRequests can cancel them. Every requested URL is kept in pendingUrls, which stop and the
 * static dispose timer use to invalidate Picasso cache entries later. setSize must be called
 * before any load, and loading, stop and startDisposeTimer run on the UI thread.
 */
package yo.host.ui.landscape.organizer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import app.landscape.ThumbnailTask;

import engine.core.App;
import engine.core.Log2;
import core.android.collections.ArrayUtil;
import rs.lib.mp.event.Signal;
import base.core.geom.Size;

import rs.lib.mp.Debug;
import rs.lib.mp.download.InternetAccess;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;
import rs.lib.util.ThreadUtil;

import yo.app.R;
import yo.host.ui.landscape.viewitem.LandscapeItem;
import yo.host.ui.landscape.organizer.view.ThumbnailView;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.valdero.core.LandscapeDirectory;

public abstract class LandscapeThumbnailLoader {
	/**
	 * Fires with the item and its list position once a generated thumbnail file is ready.
	 */
	public Signal<ThumbnailEvent> loadedEvent = new Signal<>();
	public Signal updateEvent = new Signal();
	protected boolean useTransform = true;
	private final RoundedCornersTransformation transformation;
	/**
	 * Static, so one timer is shared by all loaders; the constructor stops it, which keeps cached
	 * thumbnails if a new loader is created before the timer fires.
	 */
	private static Timer disposeTimer;
	private Runnable notifyRunnable = new Runnable() {
		@Override
		public void run() {
			updateEvent.dispatch(null);
		}
	};
	/**
	 * Every URL requested or generated; the same list object is handed to DisposeListener, so URLs
	 * added after startDisposeTimer are still invalidated.
	 */
	private List<String> pendingUrls = new ArrayList<>();
	private Size size;
	/**
	 * Holds each URL whose download ended, successful or not; its size decides when the single
	 * update notification is sent.
	 */
	private Set<String> failedUrls= new HashSet<>();
	private Map<String, LandscapeThumbnailLoader.DownloadCallback> callbacks = new HashMap<>();
	private Handler handler;
	/**
	 * Running thumbnail generations keyed by thumbnail URL, so a URL is rendered at most once at a
	 * time.
	 */
	private Map<String, ThumbnailTask> tasks = new ConcurrentHashMap<>();
	private final LandscapeDirectory directory;
	private Picasso picasso;
	private boolean disposed;

	private static void clearCache(Picasso picasso, List<String> urls) {
		Log2.debug("LandscapeThumbnailLoader", "clearCache: items %d", urls.size());
		// Does nothing unless the dispose timer still exists, so stop(true) clears the cache only
		// after startDisposeTimer and before a new loader removed the timer.
		if (disposeTimer == null) {
			return;
		}
		// The timer is dropped first so a later call, such as the timer tick after stop, returns
		// early.
		disposeTimer.dispose();
		disposeTimer = null;
		if (!urls.isEmpty()) {
			ArrayUtil.forEach(urls, new ArrayUtil.Runnable1<String>() {
				@Override
				public void run() {
					picasso.invalidate(Uri.parse(getItem()));
				}
			});
		}
		Log2.info("LandscapeThumbnailLoader", "clearCache: finished");
	}

	public void startDisposeTimer() {
		Log2.info("LandscapeThumbnailLoader", "startDisposeTimer: ...");
		ThreadUtil.assertUiThread();
		// The cache is invalidated 10 seconds after the timer starts in debug builds and 10
		// minutes after otherwise.
		long timeout = rs.lib.mp.Debug.enabled ? TimeUnit.SECONDS.toMillis(10): TimeUnit.MINUTES.toMillis(10);
		disposeTimer = new Timer(timeout, 1);
		DisposeListener listener = new DisposeListener(picasso, pendingUrls);
		disposeTimer.getOnTick().add(listener);
		disposeTimer.start();
	}

	public void stop(boolean disposeReally) {
		ThreadUtil.assertUiThread();
		// Set first so fileEvent and onImageReady callbacks that arrive later are ignored.
		disposed = true;
		loadedEvent.removeAll();
		updateEvent.removeAll();
		cancelRequests();
		if (disposeReally) clearCache(picasso, pendingUrls);
	}

	public LandscapeThumbnailLoader(Context context) {
		this.handler = App.getInstance().getMainHandler();
		if (disposeTimer != null) {
			Log2.info("LandscapeThumbnailLoader", "init: removing dispose timer");
			disposeTimer.stop();
			disposeTimer.getOnTick().removeAll();
			disposeTimer = null;
		}
		directory = new LandscapeDirectory(context);

		this.picasso = Picasso.get();
		int padding = context.getResources().getDimensionPixelSize(R.dimen.organizer_thumbnail_radius);
		this.transformation = new RoundedCornersTransformation(padding, 0, RoundedCornersTransformation.CornerType.ALL);
	}

	private class DownloadCallback implements Callback {
		private final String url;

		public DownloadCallback(String url) {
			this.url = url;
		}

		public void onSuccess() {
			onImageReady(this.url);
		}

		public void onError(Exception e) {
			Log2.warn("LandscapeThumbnailLoader", "download: onError %s", this.url);
			onImageReady(this.url);
		}
	}

	/**
	 * Shows the placeholder first, then leaves it if a ThumbnailTask for this URL is already
	 * running, since that task reports through loadedEvent.
	 */
	private void loadImage(int position, LandscapeItem item, ThumbnailView container) {
		container.setImageResource(R.drawable.landscape_thumb_placeholder);
		ThumbnailTask task = tasks.get(item.thumbnailUrl);
		if (task != null) {
			return;
		}
		final int p = position;
		Callback callback = new Callback() {
			@Override
			public void onError(Exception e) {
				// A thumbnail URL that cannot be loaded is rendered from the landscape itself.
				generateThumb(p, item);
			}
			@Override
			public void onSuccess() {

			}
		};
		// Needs setSize first, since size is read here without a null check; unlike downloadImage,
		// this request has no tag, so cancelRequests does not reach it.
		RequestCreator rc = picasso.load(item.thumbnailUrl).centerCrop()
		            .resize(Math.round(this.size.width), Math.round(this.size.height));
		container.load((useTransform ?
				rc.transform(this.transformation) :
				rc)
				.placeholder(R.drawable.landscape_thumb_placeholder), callback);
	}

	public void cancelRequests() {
		// Picasso cancels by tag, and only downloadImage tags its requests with their URL.
		for (int i = 0; i < this.pendingUrls.size(); i++) {
			String url = (String) this.pendingUrls.get(i);
			this.picasso.cancelTag(url);
		}
	}

	protected void loadThumbnail(int position, LandscapeItem info, ThumbnailView container) {
		ThreadUtil.assertUiThread();
		final LandscapeItem item = info;
		if (!this.pendingUrls.contains(item.thumbnailUrl)) {
			this.pendingUrls.add(item.thumbnailUrl);
		}
		// Items whose landscape ID is a content URI, or whose landscape info points to a file URI,
		// are loaded as local images.
		if (LandscapeInfo.isContentUri(item.landscapeId)) {
			loadImage(position, item, container);
		} else if (info.landscapeInfo != null && (LandscapeInfo.isFileUri(info.landscapeInfo.getLandscapeId()))) {
			loadImage(position, info, container);
		} else if (!InternetAccess.isLocked() || !LandscapeInfo.isHttpUrl(info.landscapeId)) {
			downloadImage(info.thumbnailUrl, container);
		}
	}

	public Picasso getPicasso() {
		return picasso;
	}

	public void setUseTransform(boolean useTransform) {
		this.useTransform = useTransform;
	}

	private void downloadImage(String url, ThumbnailView container) {
		DownloadCallback callback = new DownloadCallback(url);
		// One callback per URL; loading the same URL again replaces the stored one.
		this.callbacks.put(url, callback);
		RequestCreator rc = this.picasso.load(url).tag(url)
				.centerCrop().resize(Math.round(this.size.width), Math.round(this.size.height));
		boolean stub = Debug.testMode;
		container.clear();
		container.load((this.useTransform ?
				rc.transform(this.transformation) :
				rc)
				.placeholder(R.drawable.landscape_thumb_placeholder), callback);
	}

	protected void generateThumb(int index, LandscapeItem info) {
		ThreadUtil.assertUiThread();
		LandscapeInfo landscapeInfo = info.landscapeInfo;
		// A second request for the same thumbnail URL while generation runs is ignored.
		if (tasks.containsKey(info.thumbnailUrl)) return;
		ThumbnailTask task = new ThumbnailTask();
		task.setLandscape(landscapeInfo);
		// The entry is removed when the task finishes so the thumbnail can be generated again
		// later.
		task.doneEvent.add(t -> tasks.remove(info.thumbnailUrl));
		task.fileEvent.add(file -> {
			Log2.debug("LandscapeThumbnailLoader", "onThumbFileReady: %s", file);
			if (disposed) return;
			// The generated file is added to pendingUrls so its cached bitmap is invalidated along
			// with the others.
			pendingUrls.add("file://" +file.getAbsolutePath());
			loadedEvent.dispatch(new ThumbnailEvent(index, info));
		});
		task.setCacheDir(directory.getCacheDir());
		tasks.put(info.thumbnailUrl, task);
		Uri uri = (landscapeInfo.getPath() != null) ?  Uri.parse("file://" + landscapeInfo.getPath()) :  landscapeInfo.getUri();
		task.execute(uri.toString(), String.valueOf(Math.round(this.size.width)), String.valueOf(Math.round(this.size.height)));
	}

	// Notifies once, when the second distinct image is ready
	private void onImageReady(String url) {
                if (this.disposed) {
                        return;
                }
		// Each URL counts once, however often its callback fires.
		if (this.failedUrls.contains(url)) {
			return;
		}
		this.failedUrls.add(url);
		boolean notifyNow = 2 == this.failedUrls.size();
		if (!notifyNow) {
			return;
		}
	        // Posted to the main handler so updateEvent is dispatched on the main thread.
	        this.handler.post(this.notifyRunnable);
	}

	/**
	 * Timer tick listener holding the Picasso instance and URL list of the loader that started the
	 * timer, so it can clear them after that loader is stopped.
	 */
	protected static class DisposeListener implements EventListener<Event> {
		private final List<String> urls;
		private final Picasso picasso;

		public DisposeListener(Picasso picasso, List<String> urls) {
			this.picasso = picasso;
			this.urls = urls;
		}

		@Override
		public void onEvent(Event event) {
			clearCache(this.picasso, this.urls);
		}
	}

	public void setSize(Size size) {
		this.size = size;
	}

	public static class ThumbnailEvent extends Event {
		public LandscapeItem item;
		/**
		 * List position of the item, as passed to loadThumbnail.
		 */
		public int index;

		public ThumbnailEvent(int index, LandscapeItem item) {
			super(Event.Companion.getDefaultType());
			this.index = index;
			this.item = item;
		}
	}
}
