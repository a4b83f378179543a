/*
 * Checks weather effects in the full app against a stub weather server. Class setup moves the
 * stub's clock until the home location's current weather reads partlyCloudy, and each test shifts
 * the app's clock by the same amount so both agree. One test draws MainActivity frame by frame
 * until the display tree shows cloud nodes and counts them. The other writes a thunderstorm into
 * the cached current weather and counts bolt flashes. clockShift and the GMT correction are static
 * global state, reset after the class.
 */
package app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.host.GameSurfaceView;
import app.main.AppRun;
import app.main.MainApp;
import app.render.gl.SceneRenderer;
import app.sky.lightning.LightningBox;
import app.stage.LandscapeStage;
import kotlinx.serialization.json.JsonElementKt;
import rs.lib.gl.control.DisplayDumper;
import rs.lib.mp.json.JsonUtils;
import rs.lib.mp.time.TimeUtil;
import yo.activity.MainActivity;
import yo.activity.MainFragment;
import yo.host.Host;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.cache.CurrentWeatherRecord;
import yo.lib.model.weather.cache.WeatherCache;
import yo.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudsTest {
	/**
	 * Six hours in milliseconds.
	 */
	private static final long SIX_HOURS = 6 * 3600000L;
	private static StubServer server;
	private SceneRenderer renderer;

	/** The servers' clock moved on by six-hour steps until the stub weather gives home partly cloudy skies. */
	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
		// Each round fetches the weather again at the new clock, stopping at the first shift that
		// gives partlyCloudy.
		while (!"partlyCloudy".equals(homeClouds())) {
			StubServer.clockShift += SIX_HOURS;
		}
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		StubServer.clockShift = 0;
		// Reset here because each test sets it from clockShift.
		TimeUtil.setGmtCorrection(0);
	}

	private static String homeClouds() throws Exception {
		return homeWeather().getJSONObject("sky").getJSONObject("clouds").getString("value");
	}

	private static JSONObject homeWeather() throws Exception {
		// Fetches current weather for a fixed location straight from the stub over HTTP, outside
		// the app.
		try (InputStream in = new URL(server.getUrl() + "/weather?request=current&location=gn:2640729").openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("weather");
		}
	}

	@Test
	public void cloudsAppearWithTheWeatherThatCarriesThem() throws Exception {
		// clockShift is in milliseconds and is divided by 60000, so the correction is in minutes:
		// a 12-hour shift gives 720.
		TimeUtil.setGmtCorrection(StubServer.clockShift / 60000);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("yo.app");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MainFragment fragment = (MainFragment) activity.getFragment();
		renderer = ((GameSurfaceView) fragment.getView()).renderer;
		// There is no GL thread here, so the test creates and sizes the surface and draws each
		// frame itself.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 470);
		MainApp app = fragment.getApp();
		String tree = "";
		for (int i = 0; i < 1500 && !tree.contains("cloud_"); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			renderer.onDrawFrame(null);
			// The tree is dumped every 20th frame once the stage controller exists; the loop stops
			// when a cloud_ node appears or after 1500 frames.
			if (app.getStageController() != null && i % 20 == 0) tree = DisplayDumper.dump(renderer.rootStage);
		}
		assertEquals("partlyCloudy", Host.geti().getModel().getLocation().weather.current.weather.sky.clouds.getValue());
		// A field of tens of clouds over the sky, not one sized in world units.
		int clouds = tree.split("cloud_body", -1).length - 1;
		assertTrue(tree, tree.contains("ClassicCloudField") && clouds > 0 && clouds < 100);
	}

	/** A thunderstorm in home's weather: bolt after bolt flashes, through the six lightning images and round again. */
	@Test
	public void lightningFlashesBoltAfterBoltInAThunderstorm() throws Exception {
		TimeUtil.setGmtCorrection(StubServer.clockShift / 60000);
		AppRun run = AppRun.start(320, 470);
		LandscapeStage stage = run.app.getStageController().getStage();
		LightningBox lightning = stage.getLandscape().getLandscapeView().skyPart.getScene().lightningLayer;
		int[] shown = {0};
		// Counts a flash only while the lightning atlas is loaded, so flashes with no images to
		// show do not count.
		stage.getModel().thunder.boltFlashStartEvents.add(e -> shown[0] += lightning.isAtlasLoaded() ? 1 : 0);
		JSONObject weather = homeWeather();
		weather.getJSONObject("sky").put("thunderstorm", new JSONObject().put("have", true));
		WeatherCache cache = WeatherManager.geti().cache;
		// Takes the cached record for home's resolved location and the current request. Reading
		// the edited JSON into it and putting it back makes the app see a thunderstorm without the
		// server.
		CurrentWeatherRecord record = (CurrentWeatherRecord) cache.getRecord(new WeatherRequest(Host.geti().getModel().getLocation().getResolvedId(), "current"), false);
		record.readWeatherJson(JsonElementKt.getJsonObject(JsonUtils.parse(weather.toString())));
		cache.putRecord(record);
		// Seven flashes means all six images were shown and one more after them, so the sequence
		// wrapped around.
		for (int i = 0; i < 1500 && shown[0] < 7; i++) {
			// a frame every 100 ms of the app's time
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(84));
			run.frame();
		}
		assertTrue("thunderstorm", stage.getModel().getWeather().sky.thunderstorm.have());
		assertTrue("bolts shown: " + shown[0], shown[0] >= 7);
	}
}
