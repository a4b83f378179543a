/*
 * Downloads a named appdata file from the appdata server and turns it into a texture's bitmap.
 * Starting or retrying builds a composite load task whose first child lazily creates the download
 * manager's init step and the file download, run in that order. When the download finishes it
 * stores the local file path; when the lazy child succeeds it appends an unpack task and a bitmap
 * load task, both of which read that path. When the whole composite finishes, a cancellation is
 * ignored, an error goes to errorFinish and success calls done.
 */
package app.appdata;

import android.content.Context;

import java.io.File;

import engine.core.App;
import engine.core.Log2;
import platform.android.download.DownloadManager;
import platform.android.download.DownloadTask;
import app.render.bitmap.BitmapLoadTask;
import app.render.gl.Texture;
import app.render.gl.TextureOwner;
import platform.android.pack.BallState;
import platform.android.pack.UnpackTask;
import platform.android.storage.file.FileLocator;
import rs.lib.mp.RsError;
import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.task.LazyTask;
import rs.lib.mp.task.CompositeTask;
import rs.lib.util.PathUtil;

public class AppdataDownloadTask extends TextureOwner {
	private String fileName;
	private String filePath;
	/**
	 * The current composite load, or null when idle; both its finish callback and doCancel clear
	 * it.
	 */
	private CompositeTask loadTask;
	
	/**
	 * Every getOwner call returns a new download task for the same texture and file name.
	 */
	public static class Factory extends Owner {
		private final Texture source;
		private final String path;
		
		public Factory(Texture source, String path) {
			this.source = source;
			this.path = path;
		}
		
		@Override
		public TextureOwner getOwner() {
			return new AppdataDownloadTask(source, path);
		}

	}
	
	/**
	 * The path is kept as fileName; filePath stays null until a download completes.
	 */
	protected AppdataDownloadTask(Texture texture, String path) {
		super(texture);
		this.fileName = path;
	}
		
	private void startUnzip() {
		final UnpackTask unpackTask = new UnpackTask(filePath, false, InspectorContext.getInstance().getConfig().unpackDir);
		unpackTask.onFinishCallback = (e) -> {
			BallState textureOptions = unpackTask.getResult();
			if (unpackTask.isCancelled()) return;
			if (!unpackTask.isSuccess()) return;
			InspectorContext.registerPack(textureOptions, filePath, false);
		};
		loadTask.add(unpackTask);
		// The downloaded picture becomes the texture's bitmap.
		final BitmapLoadTask bitmapTask = new BitmapLoadTask(filePath, false, "AppdataDownloadTask");
		bitmapTask.onFinishCallback = (e) -> {
			if (bitmapTask.isSuccess()) texture.attachBuffer(bitmapTask.getBitmap());
		};
		// Queued with the SUCCESSIVE mode, the same mode the lazy composite uses for its
		// init-then-download order.
		loadTask.add(bitmapTask, false, CompositeTask.SUCCESSIVE);
	}
	
	private DownloadTask createDownloadTask() {
		// Example: for fileName "sky.png" the URL is the appdata server URL followed by
		// "/sky.png".
		String url = yo.lib.model.server.YoServer.geti().getAppdataServerUrl() + "/" + fileName;
		String filePath = PathUtil.normalize("appdata/" + fileName);
		Context androidContext = App.getInstance().getContext();
		// The primary target is under the app's internal files folder, and a same-named file under
		// the external folder is the alternative.
		File filesDir = new File(androidContext.getFilesDir(), filePath);
		File destinationFilesDir = new File(FileLocator.getExternalDir(androidContext), filePath);
		DownloadTask downloadTask = new DownloadTask(url, filesDir);
		downloadTask.setAlternativeFile(destinationFilesDir);
		// The download is registered with the download manager only once it actually starts.
		downloadTask.onStartSignal.add(signal -> DownloadManager.getInstance().register(downloadTask));
		downloadTask.onFinishCallback = (e) -> {
			Log2.debug("downloadTask=" + downloadTask);
			if (downloadTask.isCancelled()) return;
			if (downloadTask.getError() != null) return;
			// Only an uncancelled, error-free download sets filePath, which startUnzip reads
			// later.
			storePath(downloadTask);
		};
		return downloadTask;
	}
	
	private void startLoading() {
		loadTask = new CompositeTask();
		loadTask.setName("AppdataTextureDownloadTask.myLoadTask");
		loadTask.onFinishCallback = (e) -> {
			// The field is copied and cleared first so that a later start or retry can build a
			// fresh composite; the error and cancel state are read from the copy.
			AsyncTask task = loadTask;
			loadTask = null;
			RsError hartError = task.getError();
			if (task.isCancelled()) return;
			if (hartError != null) {
				errorFinish(hartError);
				return;
			}
			
			done();
		};

		// The lambda defers building the init-then-download composite, so the URL lookup and
		// createDownloadTask run only when the lazy child runs.
		LazyTask lazy = new LazyTask(App.getInstance().threadController, () -> {
			CompositeTask c = new CompositeTask();
			c.setName("AppdataTextureDownloadTask.c");
			c.add(DownloadManager.getInstance().createInitTask(), false, "successive");
			c.add(createDownloadTask(), false, "successive");
			return c;
		});
		lazy.onFinishCallback = (e) -> {
			// The unpack and bitmap steps are queued only after a successful download, because
			// they need filePath.
			if (!lazy.isSuccess()) return;
			startUnzip();
		};

		loadTask.add(lazy);
		loadTask.start();
	}
	
	@Override
	protected void doCancel() {
		AsyncTask task = loadTask;
		if (task != null) {
			// Only a running composite is cancelled, but the field is cleared either way.
			if (task.isRunning()) loadTask.cancel();
			loadTask = null;
		}
	}

	@Override
	protected void doRetry(boolean hardReset) {
		// hardReset is ignored; a retry builds a completely new composite, including a new
		// download.
		startLoading();
	}

	@Override
	protected void doStart() {
		startLoading();
	}
	
	private void storePath(DownloadTask t) {
		filePath = t.file.getPath();
	}
}
