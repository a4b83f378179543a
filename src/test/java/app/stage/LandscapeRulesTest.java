/*
 * Launches the whole app at 320×470 under Robolectric with native graphics, against the server
 * from the class rule, and checks what the landscape shows as time of day, season, weather and the
 * art server change. start waits for a loaded landscape; frame advances the main looper by 16 ms
 * and draws once; moveTo sets the local time, applies the moment model and draws 60 frames.
 * Assertions read DisplayDumper text dumps or walk the display tree by name with find and tints.
 */
package app.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.core.time.YoStageModel;
import app.farm.landscape.FarmLandscape;
import app.landscape.scene.TownLandscape;
import app.main.AppRun;
import app.main.MainApp;
import app.render.gl.SceneRenderer;
import rs.lib.gl.control.DisplayDumper;
import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import yo.host.Host;
import yo.lib.gl.stage.landscape.balloon.Balloon;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.server.YoServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LandscapeRulesTest {
	private AppRun run;
	private SceneRenderer renderer;

	@ClassRule
	public static final TestRule server = AppRun.server();

	/**
	 * Sets run and renderer, which frame and moveTo use, so every test calls this first.
	 */
	private MainApp start() throws InterruptedException {
		run = AppRun.launch(320, 470);
		renderer = run.renderer;
		MainApp app = run.app;
		// Waits until the stage controller exists and its stage has a loaded landscape; the null
		// check keeps the second half from throwing during launch.
		run.runUntil(() -> app.getStageController() != null && app.getStageController().getStage().landscapeLoaded);
		return app;
	}

	private void frame() {
		// Idling the main looper by 16 ms runs the work posted for that span before the frame is
		// drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		renderer.onDrawFrame(null);
	}

	private void moveTo(YoStageModel model, long localTime) throws InterruptedException {
		model.moment.setLocalTimeMs(localTime);
		model.model.apply();
		// 60 frames of 16 ms give roughly a second of looper time for the landscape to follow the
		// new moment.
		for (int i = 0; i < 60; i++) {
			frame();
		}
	}

	/** Whether the dump shows a visible object of that class or name. */
	private static boolean shows(String tree, String name) {
		// Each dump line is matched as a substring, so any visible line containing the name
		// counts.
		for (String line : tree.split("\n")) {
			if (line.contains(name) && !line.contains("[INVISIBLE]")) return true;
		}
		return false;
	}

	/**
	 * Depth-first, returning the first object in child order whose name matches, the root
	 * included, or null when none does.
	 */
	public static DisplayObject find(DisplayObject dob, String name) {
		if (name.equals(dob.name)) return dob;
		if (dob instanceof DisplayObjectContainer) {
			for (DisplayObject child : ((DisplayObjectContainer) dob).getChildren()) {
				DisplayObject found = find(child, name);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The colour transforms of the objects under the container, the tint they are drawn with. */
	private static String tints(DisplayObject dob) {
		// Appends each colour transform in pre-order, so the string changes if any tint in the
		// subtree changes.
		StringBuilder s = new StringBuilder(java.util.Arrays.toString(dob.getColorTransform()));
		if (dob instanceof DisplayObjectContainer) {
			for (DisplayObject child : ((DisplayObjectContainer) dob).getChildren()) s.append(tints(child));
		}
		return s.toString();
	}

	@Test
	public void nightAndAnotherSeasonChangeWhatTheLandscapeShows() throws Exception {
		MainApp app = start();
		LandscapeStage stage = app.getStageController().getStage();
		YoStageModel model = stage.getModelRoot();
		DisplayObjectContainer landscape = stage.getLandscape();
		assertTrue(landscape instanceof FarmLandscape);
		long day = TimeUtil.makeDate(2026, 1, 15);

		moveTo(model, day + 13 * TimeUtil.HOUR);
		assertFalse(model.light.isDark());
		String noon = DisplayDumper.dump(landscape);
		// Saves the land subtree's tints at midday to compare once night falls.
		String landAtNoon = tints(find(landscape, "land"));
		moveTo(model, day + 23 * TimeUtil.HOUR);
		assertTrue(model.light.isDark());
		String night = DisplayDumper.dump(landscape);
		// the stars come out and the land takes the night's tint
		assertFalse(noon, shows(noon, "StarSheet"));
		assertTrue(night, shows(night, "StarSheet"));
		assertFalse(landAtNoon.equals(tints(find(landscape, "land"))));

		String winter = model.getDay().getSeasonId();
		// Keeps the season book's first child, the winter tree, to compare by identity once the
		// season changes.
		DisplayObject winterTree = ((DisplayObjectContainer) find(landscape, "seasonBook")).getChildAt(0);
		moveTo(model, TimeUtil.makeDate(2026, 7, 15) + 13 * TimeUtil.HOUR);
		// The tree is swapped some time after the moment moves, so the test polls until the first
		// child differs.
		run.runUntil(() -> ((DisplayObjectContainer) find(landscape, "seasonBook")).getChildAt(0) != winterTree);
		// Both checks compare the season ids, first by identity and then by value.
		assertNotSame(winter, model.getDay().getSeasonId());
		assertFalse(winter.equals(model.getDay().getSeasonId()));
		// the season book shows the other season's tree
		assertNotSame(winterTree, ((DisplayObjectContainer) find(landscape, "seasonBook")).getChildAt(0));
	}

	@Test
	public void onTheTwentiethOfDecemberTheTownSnowmanHasItsHeadButNoNoseOrHatYet() throws Exception {
		start();
		// home in Prague, where December is winter (the default home's stub place is southern)
		LocationManager locations = Host.geti().getModel().getLocationManager();
		locations.setFixedHomeId("gn:3067696");
		locations.apply();
		// the home's own landscape loads first, then the town
		run.frames(60);
		LandscapeStage stage = run.select("com.yowindow.town");
		YoStageModel model = stage.getModelRoot();
		// a summer day first, so the snowman is built anew for the day moved to
		moveTo(model, TimeUtil.makeDate(2026, 7, 15) + 12 * TimeUtil.HOUR);
		moveTo(model, TimeUtil.makeDate(2026, 12, 20) + 12 * TimeUtil.HOUR);
		// Polls until a Snowman is in the tree before its parts are read.
		run.runUntil(() -> find(stage.getLandscape(), "Snowman") != null);
		DisplayObject snowman = find(stage.getLandscape(), "Snowman");
		// The season id is the failure message, naming the season if no snowman is found.
		assertNotNull(model.getDay().getSeasonId(), snowman);
		// the snowman grows a stage a day from 18 December (the nose on the 23rd, the hat on the 24th)
		assertTrue("head on 20 December", find(snowman, "head").isVisible());
		assertFalse("nose on 20 December", find(snowman, "nose").isVisible());
		assertFalse("hat on 20 December", find(snowman, "hat").isVisible());
	}

	@Test
	public void afterThreeBalloonsTheFiestaStillLaunchesTwelve() throws Exception {
		start();
		TownLandscape town = (TownLandscape) run.select("com.yowindow.town").getLandscape();
		DisplayObjectContainer sky = town.balloons.getContainer();
		for (int i = 0; i < 3; i++) {
			town.balloons.spawnBalloon(false);
		}
		// Only Balloon children are counted, since the container may hold other objects.
		long before = sky.getChildren().stream().filter(c -> c instanceof Balloon).count();
		town.balloons.spawnFiesta();
		// three balloons count as three, so the fiesta (skipped above five) comes
		assertEquals(before + 12, sky.getChildren().stream().filter(c -> c instanceof Balloon).count());
	}

	@Test
	public void rainAndSnowShowWithTheWeatherCarryingThem() throws Exception {
		MainApp app = start();
		LandscapeStage stage = app.getStageController().getStage();
		MomentModel moment = stage.getModelRoot().model;
		DisplayObjectContainer landscape = stage.getLandscape();
		// Each case pairs a precipitation mode with the sheet it should show; "no" expects neither
		// sheet.
		String[][] cases = {{"no", null}, {"rain", "RainSheet"}, {"snow", "SnowSheet"}};
		for (String[] weather : cases) {
			moment.getWeather().sky.precipitation.mode = weather[0];
			moment.getWeather().sky.precipitation.intensity = "regular";
			// Flags the weather in the requested delta, so the apply below is marked as a weather
			// change.
			moment.requestDelta().weather = true;
			moment.apply();
			for (int i = 0; i < 30; i++) {
				frame();
			}
			String tree = DisplayDumper.dump(landscape);
			// Each mode must show its own sheet and not the other; the mode and the dump form the
			// failure message.
			assertEquals(weather[0] + "\n" + tree, "rain".equals(weather[0]), shows(tree, "RainSheet"));
			assertEquals(weather[0] + "\n" + tree, "snow".equals(weather[0]), shows(tree, "SnowSheet"));
		}
	}

	@Test
	public void aMissingArtFileEndsTheLoadWithAnError() throws Exception {
		MainApp app = start();
		LandscapeStage stage = app.getStageController().getStage();
		String url = YoServer.geti().getAppdataServerUrl();
		// With /missing appended, the art load fails and the select task ends with an error.
		YoServer.geti().setAppdataServerUrl(url + "/missing");
		LandscapeSelectTask task = app.selectLandscape("com.yowindow.valley");
		run.runUntil(task::isFinished);
		assertNotNull(task.getError());
		// The failed load leaves the stage without a loaded landscape.
		assertFalse(stage.landscapeLoaded);
		// the stage still takes a landscape once the art is there
		YoServer.geti().setAppdataServerUrl(url);
		LandscapeSelectTask again = app.selectLandscape("com.yowindow.valley");
		run.runUntil(again::isFinished);
		assertTrue("" + again.getError(), again.isSuccess());
	}
}
