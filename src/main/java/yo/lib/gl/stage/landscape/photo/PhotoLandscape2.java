/*
 * Loads a photo landscape identified by a URI and shows it through a LandscapeViewSwitcher.
 * onPreload places loadTask into the caller's task behind a 2000 ms delay. loadTask holds a
 * LazyTask that builds the main task only when it runs; that task first clears the local files of
 * a starred landscape, then downloads it. LoadListener handles the download result by moving the
 * info's validation time and possibly starting a server version check. PreloadListener marks the
 * landscape loaded, copies info and path from LandscapeInfoCollection and preloads the switcher.
 * Disposal cancels an unfinished loadTask.
 */
package yo.lib.gl.stage.landscape.photo;

import android.net.Uri;

import java.io.File;
import java.util.List;

import engine.core.App;
import engine.core.Log2;
import engine.core.task.DelayedTask;

import app.stage.LandscapeStage;

import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.task.LazyTask;
import rs.lib.mp.task.TaskEvent;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.time.TimeUtil;

import yo.lib.gl.stage.landscape.CheckLandscapeServerVersionTask;
import yo.lib.gl.stage.landscape.LandscapeBase;
import yo.lib.gl.stage.landscape.LandscapeDownloadTask;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.gl.stage.landscape.RemoveLandscapeFilesTask;
import yo.lib.model.server.LandscapeServer;

public class PhotoLandscape2 extends LandscapeBase {
	private CompositeTask loadTask;
	private boolean loaded;
	private LandscapeViewSwitcher stage9;
	private Uri uri;
	
	public PhotoLandscape2(Uri uri) {
		this.uri = uri;
		stage9 = new LandscapeViewSwitcher();
		// The switcher is attached to manager once here; onEffectiveVisibleChanged later relays
		// layout to it.
		manager.addChild(stage9);
	}
	
	/**
	 * Removes local files of a landscape pending reload, then downloads the landscape.
	 */
	private CompositeTask createMainTask() {
		// Must run on the controller's thread; onPreload's LazyTask invokes this with that same
		// controller.
		App.getInstance().threadController.checkThread();
		CompositeTask mainTask = new CompositeTask();
		mainTask.setName("PhotoLandscape.mainTask()");
		final String url = uri.toString();
		final LandscapeInfo info = LandscapeInfoCollection.getInstance().getInfo(url);
		// The starred flag is cleared at once when no local directory exists, or only after
		// RemoveLandscapeFilesTask succeeds, so a failed removal leaves it set. Both children are
		// added as successive, so removal is ordered before the download.
		if (info != null && info.isStarred()) {
			File dir = LandscapeServer.resolveFile("landscape/" + urlToLandscapeId(url));
			if (dir.exists()) {
				RemoveLandscapeFilesTask task = new RemoveLandscapeFilesTask(url);
				mainTask.add(task, false, "successive");
				task.onFinishSignal.add(event -> {
					if (task.isSuccess()) {
						info.setStarred(false);
						info.validate();
						LandscapeInfoCollection.getInstance().validate();
					}
				});
			}
			else {
				info.setStarred(false);
				info.validate();
				LandscapeInfoCollection.getInstance().validate();
			}
		}

		{
			LandscapeDownloadTask task = new LandscapeDownloadTask(uri.toString());
			// The download's result is handled by loadListener, not by whoever runs the composite.
			task.onFinishCallback = loadListener;
			mainTask.add(task, false, "successive");
		}
		
		return mainTask;
	}
	
	public boolean isLoaded() {
		return loaded;
	}

	@Override
	protected void onDispose() {
		if (loadTask != null) {
			if (!loadTask.isFinished()) {
				loadTask.cancel();
			}
			// Dropped so a disposed landscape keeps no reference to the cancelled task.
			loadTask = null;
		}
		super.onDispose();
	}
	
	@Override
	protected void onEffectiveVisibleChanged(boolean value) {
		super.onEffectiveVisibleChanged(value);
		stage9.layout();
	}

	@Override
	public String toString() {
		// Prefers the manifest name, then the URI text, then the default text.
		if (landscapeInfo != null && landscapeInfo.getManifest().getName() != null) {
			return landscapeInfo.getManifest().getName();
		}
		if (uri != null) {
			return uri.toString();
		}
		return super.toString();
	}

	/**
	 * Called after the manifest is loaded; logs it and sets the info's expiration time one week ahead.
	 */
	private void onManifestLoad(LandscapeInfo info) {
		long lastUsed = info.getUpdateTime();
		String id = info.getLandscapeId();
		Log2.log("PhotoLandscape.onManifestLoad(), id=" + id + ", lastUsed=" + (TimeUtil.isUnset(lastUsed) ? "?" : TimeUtil.formatGmt(lastUsed) + " GMT"));
		info.setValidationTime(TimeUtil.now() + 604800000L);
	}

	/**
	 * Starts a server version check when the last one is more than a day old.
	 */
	private void checkLandscapeVersion(LandscapeInfo info) {
		String id = info.getLandscapeId();
		long now = TimeUtil.now();
		long fileSize = info.getFileSize();
		// An unset check time triggers a check; otherwise at most one check runs per
		// 86400000 ms, one day. The time is stored before starting so repeated loads within the
		// day skip it.
		if (LandscapeInfo.isHttpUrl(id) && (TimeUtil.isUnset(fileSize) || (now > fileSize + 86400000L))) {
			Log2.log("CheckLandscapeServerVersion for " + id);
			info.setFileSize(now);
			new CheckLandscapeServerVersionTask(id).start();
		}
	}

	private LoadListener loadListener = new LoadListener();
	private class LoadListener implements AsyncTask.FinishCallback {
		@Override
		public void onFinish(TaskEvent event) {
			LandscapeDownloadTask task = (LandscapeDownloadTask)event.getTask();
			// Cancelled and failed downloads, and downloads finishing after disposal, are ignored
			// without touching the info collection.
			if (task.isCancelled()) return;
			if (task.getError() != null) {
				return;
			}
			if (isDisposed()) {
				return;
			}
			LandscapeInfoCollection c = LandscapeInfoCollection.getInstance();
			LandscapeInfo info = c.getInfo(task.getLandscapeId());
			if (info == null) {
				Log2.error("info is null", "myUrl=" + uri + ", loadTask.getLandscapeId()=" + task.getLandscapeId());
				return;
			}
			if (info.getManifest() == null) {
				Log2.error("info.manifest is null", "myUrl=" + uri + ", loadTask.getLandscapeId()=" + task.getLandscapeId());
				return;
			}		
			// Only http ids get a new validation time and a version check; the info and then the
			// whole collection are validated after both changes.
			if (LandscapeInfo.isHttpUrl(info.getLandscapeId())) {
				onManifestLoad(info);
				checkLandscapeVersion(info);
				info.validate();
				LandscapeInfoCollection.getInstance().validate();
			}
			
		}
	}

	private PreloadListener preloadListener = new PreloadListener();
	private class PreloadListener implements AsyncTask.FinishCallback {
		@Override
		public void onFinish (TaskEvent event) {
			// On failure nothing changes, so isLoaded stays false and landscapeInfo keeps its
			// earlier value.
			if (!event.getTask().isSuccess()) return;
			loaded = true;
			String url = uri.toString();
			LandscapeInfoCollection c = LandscapeInfoCollection.getInstance();
			LandscapeInfo info = c.getInfo(url);
			landscapeInfo = info;
			landscapePath = info.getPath();
			// The switcher receives loadTask itself, the composite whose child finished here.
			stage9.preload(loadTask);
		}
	}
	
	@Override
	protected void onPreload(CompositeTask asyncTask, LandscapeStage stage) {
		loadTask = new CompositeTask();
		// Deferring creation lets createMainTask read LandscapeInfoCollection when loading starts,
		// not when preload is set up.
		AsyncTask task = new LazyTask(App.getInstance().threadController, () -> {
				return createMainTask();
		});
		task.onFinishCallback = preloadListener;
		loadTask.add(task);
		loadTask.setName("PhotoLandscape.myLoadTask, myUri=" + uri);
		// When loadTask starts, it registers itself as content through addContentTask.
		loadTask.onStartSignal.add(event -> addContentTask(loadTask));
		// loadTask starts 2000 ms after the caller's successive chain reaches the delayed task.
		DelayedTask delayedTask = new DelayedTask(2000L, loadTask);
		asyncTask.add(delayedTask, false, "successive");
		loadTask.setName("PhotoLandscape.myPreloadTask, myUri=" + uri);
	}
	
	/**
	 * Rejects null with an explicit NullPointerException before parsing.
	 */
	public static String urlToLandscapeId(String url) {
		if (url == null) {
			throw new NullPointerException("url is null");
		}
		return uriToLandscapeId(Uri.parse(url));
	}
	
	public static String uriToLandscapeId(Uri uri) {
		List<String> pdf = uri.getPathSegments();
		// The id is the second path segment: a URI whose path is /x/abc has segments [x, abc] and
		// yields abc. Fewer than two segments throws.
		if (pdf.size() < 2) {
			throw new RuntimeException("pathSegments.size() is less than 2, url: " + uri);
		}
		return pdf.get(1);
	}
}
