/*
 * Loads the textures of a photo landscape view as a fixed sequence of successive child tasks. For
 * http ids it first downloads the mask, the photo and the optional depth and parallax files. It
 * then loads the photo texture, extracting an alpha mask, and the optional grayscale depth and
 * parallax textures. doFinish either frees everything after a cancel or error, or records the
 * texture scale and the alpha mask bitmap. The texture getters return null until doStart creates
 * the textures.
 */
package yo.lib.gl.stage.landscape.photo;

import static android.opengl.GLES20.GL_LUMINANCE;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

import engine.core.App;
import engine.core.Log2;
import app.render.gl.Texture;
import app.render.gl.TextureOwner;

import app.stage.LandscapeStage;

import rs.lib.mp.ErrorReporter;
import rs.lib.mp.task.LazyTask;
import rs.lib.mp.task.TaskEvent;
import rs.lib.mp.task.CompositeTask;

import yo.lib.gl.stage.landscape.DepthMap;
import yo.lib.gl.stage.landscape.LandscapeHolder;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeProperties;
import yo.lib.gl.stage.landscape.ParallaxMap;

public class PhotoLoadTask extends CompositeTask {
	/**
	 * Set in doFinish to the reciprocal of the photo texture's anisotropy; it stays 1 until then.
	 */
	public float scale = 1;
	private PhotoLandscapeView landscapeView;
	private Texture photoTexture;
	private PhotoTextureLoadTask textureTask;
	private Bitmap bitmap;
	private Texture depthTexture;
	private Texture parallaxTexture;
	private TextureOwner parallaxLoadTask;

	public PhotoLoadTask (PhotoLandscapeView landscapeView) {
		this.landscapeView = landscapeView;
		LandscapeHolder info = landscapeView.getInfo();
		// A missing holder is reported and the task is left unnamed; doStart calls getInfo again.
		if (info == null) {
			ErrorReporter.report(new IllegalStateException("info missing"));
			return;
		}
		setName("PhotoLoadTask(), landscape.id=" + info.getLandscape().getLandscapeId());
	}

	public Bitmap getBitmap () {
		return bitmap;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void doFinish (TaskEvent event) {
		super.doFinish(event);
		// On cancel or error, every created texture is disposed, and the getters return null
		// afterwards.
		if (isCancelled() || getError() != null) {
			if (photoTexture != null) {
				photoTexture.dispose();
				photoTexture = null;
			}
			if (depthTexture != null) {
				depthTexture.dispose();
				depthTexture = null;
			}
			if (parallaxTexture != null) {
				parallaxTexture.dispose();
				parallaxTexture = null;
			}
			if (textureTask == null) {
				Log2.severe("myPhotoTextureLoadTask is null, log...\n" + Log2.history);
			}
			else if (textureTask.isRunning()) {
				textureTask.cancel();
			}
			else {
				Bitmap bitmap = textureTask.getAlphaMask();
				if (bitmap != null)
					bitmap.recycle();
				textureTask = null;
			}
		}
		else {
			// The parallax load can carry an error even when this task succeeds; its texture is
			// then disposed and getParallaxTexture returns null.
			if (parallaxLoadTask != null && parallaxLoadTask.getError() != null) {
				parallaxTexture.dispose();
				parallaxTexture = null;
			}
			// An anisotropy of 2 gives a scale of 0.5.
			scale = 1f / photoTexture.getAnisotropy();
			bitmap = textureTask.getAlphaMask();
			textureTask = null;
		}
	}

	@Override
	protected void doStart () {
		{
			if (landscapeView.getLandscape() == null) {
				throw new IllegalStateException("myLandscapeView.landscape is null, v.isDisposed=" + landscapeView.isDisposed + ", v.isAttached=" + landscapeView.attached
				+ ", v.name=" + landscapeView.name );
			}

			LandscapeInfo myLandscapeInfo = landscapeView.getInfo().getLandscape();

			// Content landscapes may lack a local path; every other kind must have one.
			if (!myLandscapeInfo.isContent() && myLandscapeInfo.getPath() == null) {
				throw new RuntimeException("myLandscapeInfo.localPath missing, url=" + myLandscapeInfo.getLandscapeId()  + ", myLandscapeInfo...\n" + myLandscapeInfo + ", log...\n" + Log2.history);
			}
			
			String url = myLandscapeInfo.getLandscapeId();
	
			if(url == null) {
				throw new RuntimeException("url is null");
			}
		
			LandscapeHolder info = landscapeView.getInfo();
			LandscapeProperties properties = info.getInfo();
			DepthMap depthMap = properties.getDepthMap();
			final ParallaxMap parallaxMap = properties.getParallaxMap();
			
			// The download list is built inside a LazyTask when the chain reaches it. If this task
			// has already finished, the LazyTask returns an empty composite.
			if (url.startsWith("http") || url.startsWith("https")) {
				LazyTask task = new LazyTask(App.getInstance().threadController, () -> {
					CompositeTask result = new CompositeTask();
					if (isFinished()) return result;
		
						PhotoLandscape2 landscape = (PhotoLandscape2)landscapeView.getLandscape();
						if (landscape == null) {
							ErrorReporter.report(new IllegalStateException("landscape is null, view.attached=" + landscapeView.attached));
							return result;
						}

						// createTexture prefixes each name with the json id when one is set,
						// matching the names built for depth and parallax below.
						result.add(landscapeView.createTexture("mask.png"));

						result.add(landscapeView.createTexture("photo.jpg"));
		
						if (depthMap != null) {
							result.add(landscapeView.createTexture("depth_map.jpg"));
						}
						if (parallaxMap != null) {
							result.add(landscapeView.createTexture("parallax_map.jpg"), true);
						}
					return result;
				});
				task.setName("PhotoLoadTask.filesDownloadTask");
				add(task, false, "successive");
			}
			
			// Texture tasks are added after the download task, so they follow it in the successive
			// chain.
			LandscapeStage stage = landscapeView.getYostage();
			photoTexture = new Texture(stage.getContext().getTextureManager());
			photoTexture.setSourceName("photo, landscape.name=" + myLandscapeInfo.getManifest().getName());
			PhotoTextureLoadTask.PhotoTextureLoadTaskFactory factory = new PhotoTextureLoadTask.PhotoTextureLoadTaskFactory(photoTexture, info);
			factory.clearPixels = true;

			photoTexture.setListener(factory);
			TextureOwner task = factory.getOwner();
			textureTask = (PhotoTextureLoadTask)task;
			// Alpha extraction supplies the mask that doFinish keeps as bitmap and getBitmap
			// returns.
			textureTask.extractAlpha = true;
			add(task, false, "successive");
			
			if (depthMap != null) {				
				String idFromJson = info.getId();
				// Same json-id prefix rule as createTexture, e.g. abc_depth_map.jpg.
				String fileName = idFromJson != null ? (idFromJson + "_" + "depth_map.jpg") : "depth_map.jpg";
				depthTexture = new Texture(stage.getContext().getTextureManager());
				// this time upload as a grayscale texture
				depthTexture.setFormat(GL_LUMINANCE);
				depthTexture.setSourceName("depth, landscape.name=" + myLandscapeInfo.getManifest().getName());
				depthTexture.setListener(new DepthTextureLoadTask.Factory(depthTexture, myLandscapeInfo, fileName));
				add(depthTexture.getListener().getOwner(), false, "successive");
			}
			if (parallaxMap != null) {
				String idFromJson = info.getId();
				String fileName = idFromJson != null ? idFromJson + "_" + "parallax_map.jpg" : "parallax_map.jpg";
				parallaxTexture = new Texture(stage.getContext().getTextureManager());
				// this time upload as a grayscale texture
				parallaxTexture.setFormat(GL_LUMINANCE);
				parallaxTexture.setSourceName("parallax, landscape.name=" + myLandscapeInfo.getManifest().getName());
				parallaxTexture.setListener(new DepthTextureLoadTask.Factory(parallaxTexture, myLandscapeInfo, fileName));
				// Kept so doFinish can check the parallax task's error on its own.
				parallaxLoadTask = parallaxTexture.getListener().getOwner();
				add(parallaxLoadTask, true, "successive");
			}

			
		}
	}

	public Texture getParallaxTexture() {
		return parallaxTexture;
	}

	public Texture getPhotoTexture() {
		return photoTexture;
	}
	
	public Texture getDepthTexture() {
		return depthTexture;
	}

}
