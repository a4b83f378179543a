/*
 * Loads a landscape's manifest and records it, with its file path, in the shared
 * LandscapeInfoCollection. A file or content URI id is read directly. Any other id is turned into
 * a photo id, downloaded into the local landscape cache and then read from there. Each step runs
 * as a successive child of this composite task.
 */
package yo.lib.gl.stage.landscape;

import android.net.Uri;

import java.io.File;

import kit.core.download.FileDownloadTask;

import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.task.TaskEvent;

import yo.lib.gl.stage.landscape.photo.PhotoLandscape2;
import yo.lib.model.server.LandscapeServer;

public class LandscapeDownloadTask extends CompositeTask {
	private String landscapeId;

	public LandscapeDownloadTask(String landscapeId) {
		this.landscapeId = landscapeId;
		// After an error the user may retry, which routes to doRetry.
		this.setUserCanRetryAfterError(true);
	}

	private void loadFileUri() {
		this.loadUri(this.resolveFileUri());
	}

	private Uri resolveFileUri() {
		return Uri.parse("file://" + LandscapeServer.resolveFile("landscape/" + PhotoLandscape2.urlToLandscapeId(this.landscapeId)).getAbsolutePath());
	}

	private void load(boolean retry) {
		if (LandscapeInfo.isFileUri(this.landscapeId)) {
			this.loadUri(Uri.parse(this.landscapeId));
		} else if (LandscapeInfo.isContentUri(this.landscapeId)) {
			this.loadUri(Uri.parse(this.landscapeId));
		} else {
			String photoId = PhotoLandscape2.urlToLandscapeId(this.landscapeId);
			FileDownloadTask task = new FileDownloadTask(LandscapeServer.resolvePhotoFileUrl(photoId, "landscape.ywlj"), LandscapeServer.resolveFile("landscape/" + photoId));
			task.retry = retry;
			// The disk read is queued only after a successful download.
			task.onFinishCallback = t -> {
				if (task.isSuccess()) {
					LandscapeDownloadTask.this.loadFileUri();
				}
			};
			this.add(task, false, "successive");
		}
	}

	@Override
	protected void doInit() {
		super.doInit();
		this.load(false);
	}

	@Override
	protected void doRetry(boolean ignoreErrors) {
		String filePath = this.resolveFileUri().getPath();
		File file = new File(filePath);
		// The cached file for this id is deleted before loading again, and ignoreErrors becomes
		// the download's retry flag.
		if (file.exists()) {
			file.delete();
		}

		this.load(ignoreErrors);
	}

	private void loadUri(Uri uri) {
		AsyncTask task = new LandscapeManifestDiskLoadTask(uri);
		task.onFinishSignal.add(event -> {
			LandscapeManifestDiskLoadTask task1 = (LandscapeManifestDiskLoadTask) ((TaskEvent) event).getTask();
			if (task1.isSuccess()) {
				// Only successful reads are stored.
				this.saveManifest(task1.getResult(), task1.getUrl());
			}
		});
		this.add(task, false, "successive");
	}

	private void saveManifest(LandscapeManifest manifest, Uri url) {
		LandscapeInfoCollection lic = LandscapeInfoCollection.getInstance();
		LandscapeInfo info = lic.getInfo(this.landscapeId);
		if (info == null) {
			info = new LandscapeInfo(this.landscapeId);
			lic.addInfo(info);
		}
		info.setManifest(manifest);
		if (!"content".equalsIgnoreCase(url.getScheme())) {
			info.setPath(url.toString().replace("file://", ""));
		}
	}

	public String getLandscapeId() {
		return this.landscapeId;
	}
}
