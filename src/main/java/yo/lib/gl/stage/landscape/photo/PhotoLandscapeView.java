/*
 * Renders a photo landscape as a sky part plus a PhotoLandscape land part that carries balloons,
 * with a tilt animation that circles the view. Static helpers turn a landscape URI and a file name
 * into a download URL and the local landscape directory for a FileDownloadTask. On stage add the
 * view listens to model change events. updateAnimation uses the parallax map, the enabled flag,
 * speedOverride and stage state to decide whether rotationListener is hooked to the ticker.
 * onStageRemoved unhooks both listeners.
 */
package yo.lib.gl.stage.landscape.photo;

import android.graphics.Bitmap;

import java.io.File;

import lib.core.FloatRange;
import engine.core.Log2;
import kit.core.download.FileDownloadTask;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Signal;

import app.stage.LandscapeStage;
import app.core.time.StageChanges;
import app.core.time.YoStageModel;
import app.sky.scene.SkyLandscape;

import rs.lib.mp.ErrorReporter;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.stage.landscape.LandscapeBase;
import yo.lib.gl.stage.landscape.LandscapeHolder;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.ParallaxMap;
import yo.lib.gl.stage.landscape.balloon.BalloonLandscape;
import yo.lib.model.server.LandscapeServer;

public class PhotoLandscapeView extends LandscapeView {
	private String landscapeId;
	private float rotationSpeed;
	private EventListener<Event> updateListener = e->{
		// Only change sets with pendingRefresh re-evaluate the animation.
		StageChanges value = (StageChanges)((DataEvent)e).data;
		if (value.pendingRefresh) {
			updateAnimation();
		}
	};
	/**
	 * NaN means no override; updateAnimation applies any other value.
	 */
	private float speedOverride = Float.NaN;
	private EventListener rotationListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event event) {
			LandscapeStage stage = getYostage();
			long dt = stage.getModel().ticker.delta;
			// Delta is clamped to at least 40 ms, so every tick advances the angle by a minimum
			// step.
			if (dt < 40) {
				dt = 40;
			}
			// Speed is in turns per second: with dt 40 and rotationSpeed 0.1 the angle grows by
			// 0.04*360*0.1 = 1.44 degrees. The tilt then follows (cos, sin) of the angle on the
			// unit circle.
			float dAngle = dt/1000f * 360 * rotationSpeed;
			angle += dAngle;
			float x = (float)Math.cos(angle * Math.PI / 180.0);
			float y = (float)Math.sin(angle * Math.PI / 180.0);
			setTilt(x, y);
		}
	};
	private float angle = 0;
	private boolean enabled = false;


	public PhotoLandscapeView (LandscapeBase landscape, LandscapeHolder info) {
		super(landscape, info);
		setPanRange(0, 0);
		setAutoPan(false);
		setFlipped(true);
		setSoftness(1);
		setParallaxBase(1000);
		SkyLandscape sky = new SkyLandscape("sky");
		sky.setZ(1000);
		setSkyPart(sky);
		PhotoLandscape land = new PhotoLandscape("land");
		land.setZ(1000);
		setLandPart(land);
		BalloonLandscape balloons = new BalloonLandscape("balloons", "#first");
		balloons.size = new FloatRange(300, 800);
		land.addChild(balloons);
		// The stored id is parsed again by urlToLandscapeId in createTexture, so it needs at least
		// two path segments.
		landscapeId = landscape.landscapeInfo.getLandscapeId();
	}
	
	public static String getPhotoUrl (String uri, String fileName) {
		return LandscapeServer.resolvePhotoFileUrl(PhotoLandscape2.urlToLandscapeId(uri), fileName);
	}
	
	public static File getLandscapeFile (String uri) {
		return LandscapeServer.resolveFile("landscape/" + PhotoLandscape2.urlToLandscapeId(uri));
	}
	
	public static FileDownloadTask createPhotoRequest (String url, String fileName) {
		String imageUrl = getPhotoUrl(url, fileName);
		File file = getLandscapeFile(url);
		return new FileDownloadTask(imageUrl, file);
	}

	public FileDownloadTask createTexture(String fileName) {
		String idFromJson = getInfo().getId();
		// With json id abc, photo.jpg becomes abc_photo.jpg; without an id the plain name is used.
		String photoFileName = idFromJson != null ? idFromJson + "_" + fileName : fileName;
		return createPhotoRequest(landscapeId, photoFileName);
	}
	
	public PhotoLandscape getPhotoLandscape() {
		return (PhotoLandscape)landPart;
	}
	
	@Override
	protected void onStageAdded() {
		getContainer().name = name;
		getYostage().getModel().changeEvents.add(updateListener);
		updateAnimation();
		// The cast throws ClassCastException for any landscape other than PhotoLandscape2. A null
		// landscape is reported and throws, while a disposed one only logs a warning.
		PhotoLandscape2 parent = (PhotoLandscape2)getLandscape();
		if (parent == null) {
			ErrorReporter.setValue("parent", "" + parent);
			throw new IllegalStateException("landscape is null");
		}
		else {
			if (parent.isDisposed()) {
				Log2.warn("landscape is already disposed");
			}
		}
	}

	public void setSpeedOverride(float speed) {
		// NaN never equals itself, so passing NaN always reruns updateAnimation and clears the
		// override.
		if (speedOverride == speed) return;
		speedOverride = speed;
		updateAnimation();
	}

	@Override
	protected float transparencyAt(float x, float y) {
		PhotoLandscape landPart = (PhotoLandscape)this.landPart;
		PhotoSprite landscapeSprite = landPart.getLandscapeSprite();
		Bitmap bitmap = landPart.getBitmap();
		// Without a bitmap or sprite, every point counts as opaque (0).
		if (bitmap == null) return 0;

		if (landscapeSprite == null) {
			return 0;
		}
		
		tmpPoint.setXY(x, y);
		// Converts the stage point, in place, to sprite-local pixel coordinates.
		landscapeSprite.globalToLocal(tmpPoint, tmpPoint);
		int px = (int) tmpPoint.getX();
		int py = (int) tmpPoint.getY();
		int alpha;
		if (py < 0 || py >= bitmap.getHeight() || px < 0 || px >= bitmap.getWidth()) {
			// Points outside the bitmap use an all-ones ARGB value with alpha 255, so they read as
			// opaque.
			alpha = 0xffffffff;
		}
		else {
			alpha = bitmap.getPixel(px, py);
		}
        float a = ((alpha >> 24) & 0xff) / 255.0f;
		// Returns 1 minus the alpha fraction: alpha 128 gives 1 - 128/255, about 0.498.
		return 1.0f - a;
	}

	@Override
	protected void onStageRemoved() {
		LandscapeStage stage = getYostage();
		stage.getModel().changeEvents.remove(updateListener);
		// The ticker listener is attached only while animating, so it is removed only if present.
		if (stage.getModel().ticker.onTick.has(rotationListener)) {
			stage.getModel().ticker.onTick.remove(rotationListener);
		}
	}
	
	// public API
	
	public void setEnabled (boolean value) {
		if (enabled == value) return;
		enabled = value;
		updateAnimation();
	}
	
	// private
	
	private void updateAnimation() {
		LandscapeStage stage = getYostage();
		ParallaxMap map = getLandscape().landscapeInfo.getManifest().getFirstView().getParallaxMap();
		YoStageModel model = stage.getModel();
		// Because && binds tighter than ||, animation needs a flipped view, a ready model and a
		// paused stage, plus either a parallax map or enabled with a tertiary texture.
		boolean doAnimate = (isFlipped() && model.isReady() && stage.isPaused() && (map != null || enabled && getPhotoLandscape().hasTertiaryTexture()));
        Signal<Event> signal = stage.getModel().ticker.onTick;
		getPhotoLandscape().setPhotoEnabled(doAnimate);
		if (doAnimate) {
			// Speed precedence is the default, then the map's speed, then the override.
			rotationSpeed = ParallaxMap.DEFAULT_SPEED_RPS;
			if (map != null) {
				rotationSpeed = map.getSpeedRps();
			}
			// A speed set through setSpeedOverride overrides both the default and map speeds.
			if (!Float.isNaN(speedOverride)) {
				rotationSpeed = speedOverride;
			}
			if (!signal.has(rotationListener)) {
		        signal.add(rotationListener);
			}
		}
		else {
			// The tilt is reset to 0,0 only when rotation was active.
			if (signal.has(rotationListener)) {
		        signal.remove(rotationListener);
				setTilt(0, 0);
			}
		}
	}
}
