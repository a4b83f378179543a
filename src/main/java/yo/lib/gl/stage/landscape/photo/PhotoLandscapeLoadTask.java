/*
 * Creates a PhotoLandscape2 for a URI with a default photo manifest, loads it and runs its preload
 * task as a child. A cancelled run disposes the landscape so no half-loaded instance is kept.
 */
package yo.lib.gl.stage.landscape.photo;

import android.net.Uri;

import engine.core.Config;

import app.stage.LandscapeStage;

import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.task.TaskEvent;

import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeManifest;
import yo.lib.gl.stage.landscape.LandscapeProperties;
import yo.lib.gl.stage.landscape.LandscapeTask;

public class PhotoLandscapeLoadTask extends LandscapeTask {
	private Uri uri;

	public PhotoLandscapeLoadTask (LandscapeStage stage, Uri uri) {
		super(stage, uri.toString());
		this.uri = uri;
		setName("PhotoLandscapeLoadTask, uri:" + uri);
	}
	
	private LandscapeInfo createLandscapeInfo () {
		float scale = Config.uiScale;
		LandscapeInfo info = new LandscapeInfo(uri.toString());
		LandscapeManifest manifest = new LandscapeManifest();
		LandscapeProperties properties = manifest.getFirstView();
		properties.setPhoto(true);
		// Base size 1024x768 is scaled by Config.uiScale and truncated; with uiScale 1.5 this
		// gives 1536x1152.
		properties.setWidth((int)(1024 * scale));
		properties.setHeight((int)(768 * scale));
		info.setManifest(manifest);
		return info;
	}
	
	@Override
	protected void doFinish (TaskEvent event) {
		super.doFinish(event);
		if (isCancelled()) {
			if (landscape != null) {
				landscape.dispose();
				landscape = null;
			}
		}
	}

	@Override
	protected void doInit () {
		super.doInit();
		PhotoLandscape2 landscape = new PhotoLandscape2(uri);
		LandscapeInfo info = createLandscapeInfo();
		landscape.loadLandscape(context, info);
        AsyncTask task = landscape.createPreloadTask(context);
        task.setProgressable(false);
        add(task, false);
		// The field is assigned only after the preload child is added, so doFinish's cancel
		// cleanup sees the landscape once doInit has completed.
		this.landscape = landscape;
	}
}
