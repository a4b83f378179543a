/*
 * Exercises the main screen end to end under Robolectric. It covers the home landscape on the
 * stage beneath the phone screen and the layout of the header, forecast panel and time bar at
 * several sizes, densities and view modes. It also covers switching landscapes, load failures, the
 * wait screen, built-in and photo landscapes, and the header's location name. Each test starts an
 * AppRun, and start keeps its renderer in fields. Photo landscapes are written into the app's
 * files directory as a manifest with a generated JPEG photo and PNG mask, then selected by file
 * URL.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.farm.landscape.FarmLandscape;
import app.forecast.ui.StageScreen;
import app.phone.screen.AppPhoneScreen;
import app.render.gl.SceneRenderer;
import app.stage.LandscapeSelectTask;
import app.stage.LandscapeRulesTest;
import app.stage.LandscapeStage;
import rs.lib.gl.control.DisplayDumper;
import rs.lib.mp.pixi.DisplayObject;
import yo.lib.gl.stage.landscape.LandscapeBase;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
	private AppRun run;
	private SceneRenderer renderer;

	@ClassRule
	public static final TestRule server = AppRun.server();

	/**
	 * Sets both fields for the running test and returns its app, so later helpers such as
	 * selectPhoto can run frames.
	 */
	private MainApp start() throws InterruptedException {
		run = AppRun.start(320, 470);
		renderer = run.renderer;
		return run.app;
	}

	@Test
	public void homesLandscapeLoadsOnTheStage() throws Exception {
		MainApp app = start();
		LandscapeStage stage = app.getStageController().getStage();
		assertSame(renderer.rootStage, stage.parent);
		assertTrue(stage.getLandscape() instanceof FarmLandscape);
		assertTrue(stage.landscapeLoaded);
		String tree = DisplayDumper.dump(renderer.rootStage);
		assertTrue(tree, tree.contains("Village") && tree.contains("house") && tree.contains("sky"));

		StageScreen screen = app.getView().screen;
		assertTrue(screen instanceof AppPhoneScreen);
		assertSame(renderer.rootStage, screen.parent);
		// A higher child index for the screen than for the stage puts the screen over the
		// landscape.
		assertTrue(renderer.rootStage.getChildren().indexOf(screen) > renderer.rootStage.getChildren().indexOf(stage));
		DisplayObject header = screen.getHeaderController().requestView();
		DisplayObject panel = screen.getForecastPanelController().requestView();
		DisplayObject timeBar = screen.getTimeBarController().requestView();
		assertSame(screen.getHud(), header.parent);
		assertTrue(header.isVisible() && panel.isVisible() && timeBar.isVisible());
		// The header sits at the top, and each part starts where the one above it ends, within
		// half a pixel.
		assertEquals(0, header.getY(), 0);
		assertEquals(header.getY() + header.height, panel.getY(), 0.5f);
		assertEquals(panel.getY() + panel.height, timeBar.getY(), 0.5f);
		// The landscape shows under the screen, down to the entry pinned at the bottom.
		assertEquals(320, stage.getWidth(), 0);
		float entry = ((yo.app.ui.controller.AppScreen) screen).getSpriteEntry().getHeight();
		assertTrue(entry > 0);
		// The stage is 470 minus the entry's height tall, so a 50 pixel entry would leave 420.
		assertEquals(470 - entry, stage.getHeight(), 0.5f);
	}

	/** At hdpi the header is 1.5 times its mdpi height (56). */
	@Test
	@Config(qualifiers = "hdpi")
	public void atHdpiTheHeaderIsOneAndAHalfTimesItsMdpiHeight() throws Exception {
		// 480x705 is the 320x470 surface of the other tests at the hdpi scale of 1.5.
		run = AppRun.start(480, 705);
		DisplayObject header = run.app.getView().screen.getHeaderController().requestView();
		assertEquals(84, header.height, 0);
	}

	@Test
	public void viewModeTwoHidesTheTopPartsAndPinsTheContentToTheBottomSquare() throws Exception {
		MainApp app = start();
		StageScreen screen = app.getView().screen;
		screen.setViewMode(2);
		// validateNow applies the view mode's layout at once, so no frame is needed before
		// visibility is read.
		screen.validateNow();
		assertFalse(screen.getHeaderController().requestView().isVisible());
		assertFalse(screen.getForecastPanelController().requestView().isVisible());
		assertFalse(screen.getTimeBarController().requestView().isVisible());
		// The content starts a screen width above the bottom: 470 - 320.
		float gap = 4 * renderer.rootStage.getUiManager().getDpiScale();
		assertEquals(470 - 320 + gap, screen.getInspectorFolderController().getFolder().getY(), 0.5f);
		screen.setViewMode(0);
		screen.validateNow();
		assertTrue(screen.getHeaderController().requestView().isVisible());
	}

	@Test
	public void landscapeOrientationHidesTheHeaderAndTheTimeBar() throws Exception {
		MainApp app = start();
		StageScreen screen = app.getView().screen;
		// Swapping width and height turns the surface to landscape. The screen lays out over later
		// frames, so the test waits for its width to reach 470.
		renderer.onSurfaceChanged(null, 470, 320);
		run.runUntil(() -> screen.getWidth() == 470);
		assertFalse(renderer.rootStage.isPortrait());
		assertFalse(screen.getHeaderController().requestView().isVisible());
		assertFalse(screen.getTimeBarController().requestView().isVisible());
		assertTrue(screen.getForecastPanelController().requestView().isVisible());
		assertEquals(470, app.getStageController().getStage().getWidth(), 0);
	}

	@Test
	public void anotherLandscapeReplacesAndDisposesTheOldOne() throws Exception {
		MainApp app = start();
		LandscapeStage stage = app.getStageController().getStage();
		LandscapeBase village = stage.getLandscape();
		LandscapeSelectTask task = app.selectLandscape("com.yowindow.sky");
		run.runUntil(task::isFinished);
		assertTrue(task.isSuccess());
		// The same stage object is kept: only its landscape is replaced, and the village one is
		// disposed.
		assertNotSame(village, stage.getLandscape());
		assertTrue(village.isDisposed());
		assertTrue(stage.getLandscape().landscapeInfo.getId().equals("com.yowindow.sky"));
	}

	@Test
	public void theWaitScreenShowsWhileAmericanaLoadsThenItsClockFaceOpensTheAlarms() throws Exception {
		// At 320x470 the inspector (y 172 to 300) lies over the clock face (y 216 to 249).
		run = AppRun.start(320, 640);
		MainApp app = run.app;
		app.ui.wait.WaitScreen wait = app.getViewController().getHost().getStage();
		LandscapeSelectTask task = app.selectLandscape("com.yowindow.americana");
		boolean[] shown = {false};
		// shown latches true on any frame where the wait screen is visible, since it can hide
		// before the task is seen finished. The |= always evaluates, so every frame is sampled.
		run.runUntil(() -> (shown[0] |= wait.isVisible()) && task.isFinished());
		assertTrue(shown[0] && task.isSuccess());
		run.runUntil(() -> !wait.isVisible());
		assertFalse(wait.isVisible());
		DisplayObject clock = LandscapeRulesTest.find(app.getStageController().getStage().getLandscape(), "clock");
		// The local point (2,2) lies just inside the clock and is converted to surface coordinates
		// for the tap.
		rs.lib.mp.pixi.Point p = clock.localToGlobal(new rs.lib.mp.pixi.Point(2, 2), new rs.lib.mp.pixi.Point());
		run.tap(p.getX(), p.getY());
		// The tap is checked through the next activity that the shadow application recorded as
		// started.
		android.content.Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(yo.host.ui.alarm.AlarmListActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void aLandscapeThatFailsLeavesAnErrorAndTheStageUsable() throws Exception {
		MainApp app = start();
		LandscapeStage stage = app.getStageController().getStage();
		LandscapeSelectTask task = app.selectLandscape("com.example.none");
		run.runUntil(task::isFinished);
		assertNotNull(task.getError());
		// An unknown id leaves landscapeLoaded false while the stage still holds a landscape.
		assertFalse(stage.landscapeLoaded);
		assertNotNull(stage.getLandscape());
		java.io.File missing = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "landscape/missing");
		// A file URL to a folder this test never creates fails the same way.
		LandscapeSelectTask photo = app.selectLandscape("file://" + missing.getAbsolutePath());
		run.runUntil(photo::isFinished);
		assertNotNull(photo.getError());
		assertFalse(stage.landscapeLoaded);
		app.ui.wait.WaitScreen wait = app.getViewController().getHost().getStage();
		// A server photo landscape URL built from id 999; its load ends in an error, and the wait
		// screen shows on the way.
		LandscapeSelectTask gone = app.selectLandscape(yo.lib.model.server.LandscapeServer.resolvePhotoLandscapeUrl("999"));
		boolean[] shown = {false};
		run.runUntil(() -> (shown[0] |= wait.isVisible()) && gone.isFinished());
		assertTrue(shown[0] && gone.getError() != null);
		run.runUntil(() -> !wait.isVisible());
		assertFalse(wait.isVisible());
		// After three failures the stage can still load the village.
		LandscapeSelectTask again = app.selectLandscape("com.yowindow.village");
		run.runUntil(again::isFinished);
		assertTrue(again.isSuccess());
		assertTrue(stage.getLandscape() instanceof FarmLandscape);
	}

	@Test
	public void builtInLandscapesLoadAndLiveOnTheStage() throws Exception {
		MainApp app = start();
		LandscapeStage stage = app.getStageController().getStage();
		// each built-in landscape with a part of its own
		String[][] landscapes = {{"com.yowindow.village", "house"}, {"com.yowindow.sky", "SkyColorQuads"},
				{"com.yowindow.town", "lantern1"}, {"com.yowindow.americana", "cinema"}, {"com.yowindow.valley", "windMill"}, {"com.yowindow.oriental", "pagoda_mc"},
				{"com.yowindow.seaside", "sea_mc"}, {"com.yowindow.airport", "terminal_mc"}, {"com.yowindow.station", "tunnelFront"}};
		for (String[] landscape : landscapes) {
			String id = landscape[0];
			LandscapeSelectTask task = app.selectLandscape(id);
			run.runUntil(task::isFinished);
			assertTrue(id + ": " + task.getError(), task.isSuccess());
			assertEquals(id, stage.getLandscape().landscapeInfo.getId());
			// 120 frames of 16 ms looper time each, without AppRun.frame's 2 ms sleep, before the
			// tree is read.
			for (int i = 0; i < 120; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
				renderer.onDrawFrame(null);
			}
			String tree = DisplayDumper.dump(stage.getLandscape());
			// Every landscape must show a sky and the part of its own named in the table.
			assertTrue(id + "\n" + tree, tree.contains("sky") && tree.contains(landscape[1]));
		}
	}

	/** A photo landscape's folder, landscape/name, with its manifest. */
	private static java.io.File photoFolder(String name, String manifest) throws java.io.IOException {
		// Under the app's files directory; mkdirs does nothing if the folder exists, and the
		// manifest file landscape.ywlj is overwritten as UTF-8 text.
		java.io.File dir = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "landscape/" + name);
		dir.mkdirs();
		java.nio.file.Files.write(new java.io.File(dir, "landscape.ywlj").toPath(), manifest.getBytes("UTF-8"));
		return dir;
	}

	/** A view's photo, sky over land, width x 3/4 width, and its mask of the land, named with the view's prefix ("night_" for the view with id night). */
	private static void writePhoto(java.io.File dir, String prefix, int width) throws java.io.IOException {
		// Height is 3/4 of width in integer division: 160 gives 120 and 960 gives 720, the sizes
		// the manifests declare.
		int height = width * 3 / 4;
		android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
		android.graphics.Bitmap mask = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// The top half takes the sky colour and the bottom half the land colour. The mask
				// is transparent over the sky and opaque white over the land, so with 120 rows the
				// split at row 60 matches a horizonLevel of 60.
				photo.setPixel(x, y, y < height / 2 ? 0xff6080c0 : 0xff408030);
				mask.setPixel(x, y, y < height / 2 ? 0 : 0xffffffff);
			}
		}
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, prefix + "photo.jpg"))) {
			photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
		}
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, prefix + "mask.png"))) {
			mask.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The folder's landscape selected, and loaded; it shows its photo. */
	private LandscapeStage selectPhoto(MainApp app, java.io.File dir) throws InterruptedException {
		// The folder's absolute path as a file URL selects it like any landscape id.
		LandscapeSelectTask task = app.selectLandscape("file://" + dir.getAbsolutePath());
		run.runUntil(task::isFinished);
		assertTrue("" + task.getError(), task.isSuccess());
		LandscapeStage stage = app.getStageController().getStage();
		assertTrue(stage.getLandscape() instanceof yo.lib.gl.stage.landscape.photo.PhotoLandscape2);
		assertTrue(DisplayDumper.dump(stage.getLandscape()).contains("PhotoSprite"));
		return stage;
	}

	@Test
	public void aPhotoLandscapeLoadsFromItsFolder() throws Exception {
		MainApp app = start();
		// The manifest's sizes match the 160x120 photo that writePhoto makes, with the horizon at
		// half height.
		java.io.File dir = photoFolder("myphoto", "{\"name\":\"My photo\",\"type\":\"picture\",\"width\":160,\"height\":120,\"horizonLevel\":60}");
		writePhoto(dir, "", 160);
		selectPhoto(app, dir);
	}

	/** A parallaxMap that gives no radiusFactor leaves it unset (no parallax shift), not a manifest that fails to read. */
	@Test
	public void aPhotoLandscapeWhoseParallaxMapHasNoRadiusFactorLoads() throws Exception {
		MainApp app = start();
		java.io.File dir = photoFolder("parallax", "{\"name\":\"Parallax\",\"type\":\"picture\",\"width\":160,\"height\":120,\"horizonLevel\":60,"
				+ "\"parallaxMap\":{\"quality\":1,\"focus\":0.5}}");
		writePhoto(dir, "", 160);
		selectPhoto(app, dir);
	}

	/** At night the view with id night shows its own night_photo.jpg, sized from that photo, not from the first view's photo.jpg. */
	@Test
	public void atNightTheNightViewLoadsItsOwnPhotoAtItsSize() throws Exception {
		MainApp app = start();
		rs.lib.time.Moment moment = app.getModel().getMomentModel().moment;
		// 23:00 is applied with frames before the landscape is selected, so the selection already
		// happens at night.
		moment.setLocalTimeMs(rs.lib.mp.time.TimeUtil.makeDate(2026, 1, 15) + 23 * rs.lib.mp.time.TimeUtil.HOUR);
		moment.apply();
		run.frames(60);
		// The manifest's top level is 960x720 while the night view declares 160x120. The
		// assertions below show that the night view was picked and sized from its own photo.
		java.io.File dir = photoFolder("night", "{\"name\":\"Night\",\"type\":\"picture\",\"width\":960,\"height\":720,\"horizonLevel\":360,"
				+ "\"views\":[{\"id\":\"night\",\"width\":160,\"height\":120,\"horizonLevel\":60}]}");
		// the first view's photo is three screens wide, to be taken at half size; the night's, at its own
		writePhoto(dir, "", 960);
		writePhoto(dir, "night_", 160);
		LandscapeStage stage = selectPhoto(app, dir);
		run.frames(60);
		yo.lib.gl.stage.landscape.photo.PhotoLandscapeView view = (yo.lib.gl.stage.landscape.photo.PhotoLandscapeView) stage.getLandscape().getLandscapeView();
		assertEquals("night", view.getInfo().getId());
		assertEquals(160, view.getPhotoLandscape().getWidth(), 0);
	}

	@Test
	public void theHeaderShowsHomesNameFromItsLocationInfo() throws Exception {
		MainApp app = start();
		// The name of location 2640729 from the location collection, used only to compare with the
		// header's labels.
		String name = yo.lib.model.location.LocationInfoCollection.geti().get("2640729").getName();
		java.util.List<String> labels = new java.util.ArrayList<>();
		// Labels are searched two levels down, as text fields that are children of the header
		// view's containers; deeper ones are not seen.
		for (DisplayObject child : app.getView().screen.getHeaderController().getView().getChildren()) {
			if (child instanceof rs.lib.mp.pixi.DisplayObjectContainer) {
				for (DisplayObject d : ((rs.lib.mp.pixi.DisplayObjectContainer) child).getChildren()) {
					if (d instanceof n.a.text.glyph.TextField) labels.add(((n.a.text.glyph.TextField) d).getText());
				}
			}
		}
		assertTrue(labels.toString(), labels.contains(name));
	}
}
