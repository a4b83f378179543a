/*
 * Checks the folder first and loads at once when both files are present and not empty. Otherwise
 * it queues one FileDownloadTask per file, followed by a step that moves cached files into the
 * folder and then loads, tries again or fails with an RsError. downloadedSignal fires only after a
 * download has produced both files.
 */
package rs.lib.gl.sprite;

import java.io.File;

import app.render.gl.SceneRenderer;
import kit.core.download.FileDownloadTask;
import rs.lib.mp.RsError;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.task.AsyncTask;

/**
 * A sprite tree kept in a folder and fetched from a server when missing: NAME.txt and NAME.png are
 * downloaded from BASE_URL/NAME (into the cache folder first, when one is set, then moved into the
 * folder), retried up to retryCount times, then loaded.
 */
public class SpriteTreeDownloadTask extends SpriteTreeLoadTask {
	private static final String[] EXTENSIONS = {".txt", ".png"};

	public final Signal<Event> downloadedSignal = new Signal<>();
	private final String name;
	private final int retryCount;
	private final File dir;
	private final String baseUrl;
	private File cacheDir;
	private int attempts = 0;

	public SpriteTreeDownloadTask(String name, int retryCount, SceneRenderer renderer, File dir, String baseUrl) {
		super(renderer, new File(dir, name).getPath(), false);
		this.name = name;
		this.retryCount = retryCount;
		this.dir = dir;
		this.baseUrl = baseUrl;
	}

	public void setCacheFile(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	private boolean isDownloaded() {
		for (String ext : EXTENSIONS) {
			File f = new File(dir, name + ext);
			// A zero-length file counts as missing, so an empty leftover from an interrupted
			// download is fetched again.
			if (!f.isFile() || f.length() == 0) return false;
		}
		return true;
	}

	@Override
	protected void doInit() {
		if (isDownloaded()) {
			super.doInit();
			return;
		}
		download();
	}

	private void download() {
		attempts++;
		File target = cacheDir != null ? cacheDir : dir;
		target.mkdirs();
		dir.mkdirs();
		for (String ext : EXTENSIONS) {
			FileDownloadTask task = new FileDownloadTask(baseUrl + "/" + name + ext, new File(target, name + ext));
			task.retry = true;
			add(task, true, SUCCESSIVE);
		}
		// The closing step is queued after the two file tasks.
		add(new AsyncTask() {
			@Override
			protected void doStart() {
				onDownloadDone();
				done();
			}
		}, false, SUCCESSIVE);
	}

	private void onDownloadDone() {
		if (cacheDir != null) {
			for (String ext : EXTENSIONS) {
				File from = new File(cacheDir, name + ext);
				File to = new File(dir, name + ext);
				// When a move fails the destination is deleted, so an older file left there cannot
				// pass isDownloaded.
				if (from.isFile() && !from.renameTo(to)) to.delete();
			}
		}
		if (isDownloaded()) {
			downloadedSignal.dispatch(new Event("downloaded"));
			super.doInit();
			return;
		}
		// attempts counts the downloads made so far, so retryCount 2 allows three in all: the
		// checks after attempts 1 and 2 pass, and the check after 3 does not.
		if (attempts <= retryCount) {
			download();
			return;
		}
		errorFinish(new RsError("error", getName() + ", download failed, url=" + baseUrl + "/" + name));
	}
}
