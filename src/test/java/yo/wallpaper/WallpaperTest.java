/*
 * Starts the live wallpaper as Android does and drives its GL renderer by hand. It checks that the
 * wallpaper shows home's landscape and title, pauses when hidden, and loads a location chosen in
 * the options. The class rule runs the app's server for all tests. start feeds the service and
 * engine their surface and visibility calls, and every wait goes through runUntil, which
 * alternates main-looper time with drawn frames.
 */
package yo.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.main.AppRun;
import app.farm.landscape.FarmLandscape;
import app.render.gl.SceneRenderer;
import app.stage.LandscapeStage;
import rs.lib.gl.control.DisplayDumper;
import lib.core.json.JsonHelper;
import org.json.JSONObject;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.repository.Options;
import yo.wallpaper.view.LocationTitleView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
	/**
	 * Set by start and used by runUntil, so start must run before any other wait.
	 */
	private SceneRenderer renderer;

	@ClassRule
	public static final TestRule server = AppRun.server();

	/** As Android starts a live wallpaper: the service, its engine on a surface holder, shown; then the GL thread's calls. */
	private Wallpaper.WallpaperEngine start() throws InterruptedException {
		Wallpaper service = Robolectric.buildService(Wallpaper.class).create().get();
		Wallpaper.WallpaperEngine engine = (Wallpaper.WallpaperEngine) service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 320, 470);
		engine.onVisibilityChanged(true);
		renderer = engine.getRenderer();
		// The renderer's surface calls are made here in place of the GL thread, with the same 320
		// by 470 size given to the engine.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 470);
		// The engine is ready once the wallpaper view exists and its stage holds a FarmLandscape.
		runUntil(() -> engine.getWallpaperStage().view != null && stage(engine).getLandscape() instanceof FarmLandscape);
		return engine;
	}

	private static LandscapeStage stage(Wallpaper.WallpaperEngine engine) {
		return engine.getWallpaperStage().view.stageHolder;
	}

	private void runUntil(BooleanSupplier done) throws InterruptedException {
		// Each round advances the main looper by 16 ms, draws one frame and sleeps 2 ms. After
		// 1500 rounds it returns without failing, so callers assert afterwards.
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			renderer.onDrawFrame(null);
			Thread.sleep(2);
		}
	}

	@Test
	public void theWallpaperStartsAsAndroidStartsItAndShowsHomesLandscape() throws Exception {
		Wallpaper.WallpaperEngine engine = start();
		LandscapeStage stage = stage(engine);
		// The dump of the display tree is the failure message, so a missing Village, sky or
		// WaitScreen node shows the whole tree.
		String tree = DisplayDumper.dump(renderer.rootStage);
		assertTrue(stage.getLandscape() instanceof FarmLandscape);
		assertTrue(stage.isVisible());
		assertTrue(tree, tree.contains("Village") && tree.contains("sky") && tree.contains("WaitScreen"));
		// Waits for the scene model to turn invisible before checking the location and title.
		runUntil(() -> !engine.getWallpaperStage().sceneModel.isVisible());
		assertFalse(engine.getWallpaperStage().sceneModel.isVisible());
		Location location = engine.getModel().getLocation();
		assertEquals("#home", location.getId());
		// The wallpaper's location keeps the "#home" id and resolves it the same way the host's
		// location manager does.
		assertEquals(Host.getInstance().getModel().getLocationManager().resolveId("#home"), location.getResolvedId());
		assertEquals(location.getInfo().formatTitle(), titleText(engine));
	}

	@Test
	public void hiddenPausesTheStageAndShownResumesIt() throws Exception {
		Wallpaper.WallpaperEngine engine = start();
		LandscapeStage stage = stage(engine);
		engine.onVisibilityChanged(false);
		runUntil(stage::isPaused);
		assertTrue(stage.isPaused());
		// A hidden wallpaper's surface is transparent.
		assertEquals(0, engine.getLandscapeLoader().getSurface().getAlpha(), 0);
		engine.onVisibilityChanged(true);
		runUntil(() -> !stage.isPaused());
		assertFalse(stage.isPaused());
		assertEquals(1, engine.getLandscapeLoader().getSurface().getAlpha(), 0);
	}

	@Test
	public void aLocationChangedInTheSettingsIsLoaded() throws Exception {
		Wallpaper.WallpaperEngine engine = start();
		// Its clouds follow home's in the stub weather (the same id hash modulo 5), so the sky is as home's.
		Host.getInstance().downloadLocationInfo("5128581", "test");
		// The resolved id is the key the downloaded info is stored under in the collection.
		String id = Host.getInstance().getModel().getLocationManager().resolveId("5128581");
		runUntil(() -> LocationInfoCollection.geti().get(id) != null);
		// Sets wallpaper.locationId in the options, and invalidate saves it later on the main
		// looper, where the engine's location picks it up.
		JSONObject wallpaper = JsonHelper.getJson(Options.geti().getJson(), "wallpaper", true);
		JsonHelper.setString(wallpaper, "locationId", "5128581");
		Options.getWrite().invalidate();
		Location location = engine.getModel().getLocation();
		// Waits for the location to switch and the landscape to leave the village one. If the
		// place has no landscape of its own, the wait simply runs out and the village is expected
		// to stay.
		runUntil(() -> "5128581".equals(location.getId()) && !"com.yowindow.village".equals(stage(engine).getLandscape().landscapeInfo.getId()));
		assertEquals(id, location.getResolvedId());
		assertEquals(location.getInfo().formatTitle(), titleText(engine));
		String landscapeId = location.getInfo().findLandscapeId();
		assertEquals(landscapeId != null ? landscapeId : "com.yowindow.village", stage(engine).getLandscape().landscapeInfo.getId());
	}

	private static String titleText(Wallpaper.WallpaperEngine engine) {
		// Null when the tree holds no title view.
		LocationTitleView title = find(engine.getWallpaperStage().view);
		return title == null ? null : title.titleText.getText();
	}

	/**
	 * Depth-first search of the display tree for the first LocationTitleView; a child that is not
	 * a container ends its branch.
	 */
	private static LocationTitleView find(DisplayObject d) {
		if (d instanceof LocationTitleView) return (LocationTitleView) d;
		if (!(d instanceof DisplayObjectContainer)) return null;
		for (DisplayObject child : ((DisplayObjectContainer) d).getChildren()) {
			LocationTitleView found = find(child);
			if (found != null) return found;
		}
		return null;
	}
}
