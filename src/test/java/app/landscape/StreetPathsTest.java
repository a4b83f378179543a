package app.landscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.creature2.Gentleman;
import app.landscape.animal.AnimalSprite;
import app.landscape.animal.PumpkinSprite;
import app.landscape.scene.TownLandscape;
import app.landscape.train.TrainStationLandscape;
import app.main.AppRun;
import app.stage.LandscapeStage;
import particles.ParticleSpriteLayer;
import rs.lib.gl.control.DisplayDumper;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.time.Moment;
import yo.lib.gl.stage.landscape.LandscapeBase;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StreetPathsTest {
	@ClassRule
	public static final TestRule server = AppRun.server();

	private AppRun run;

	private LandscapeStage select(String id) throws InterruptedException {
		return run.select(id);
	}

	/** The app's moment fixed at that local hour, as the time bar fixes it. */
	private void at(int year, int month, int day, int hour) throws InterruptedException {
		Moment moment = run.app.getModel().getMomentModel().moment;
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year, month, day, hour, 0);
		moment.setLocalTimeMs(c.getTimeInMillis());
		moment.apply();
		run.frames(60);
	}

	private static <T> List<T> find(DisplayObject d, Class<T> type, List<T> found) {
		if (type.isInstance(d)) found.add(type.cast(d));
		if (d instanceof DisplayObjectContainer) {
			for (DisplayObject child : ((DisplayObjectContainer) d).getChildren()) find(child, type, found);
		}
		return found;
	}

	/** The lit windows: rooms' night layers shown. */
	private static int litWindows(DisplayObject d, boolean night) {
		int n = night && d.name != null && d.name.startsWith("w") && d.isVisible() ? 1 : 0;
		if (d instanceof DisplayObjectContainer) {
			for (DisplayObject child : ((DisplayObjectContainer) d).getChildren()) n += litWindows(child, night || "windows_night".equals(d.name));
		}
		return n;
	}

	@Test
	public void inTheTownMovingTheMomentToNightLightsRoomsAndToNoonDarkensThem() throws Exception {
		run = AppRun.start(320, 470);
		at(2027, Calendar.JULY, 1, 12);
		LandscapeBase town = select("com.yowindow.town").getLandscape();
		int noon = litWindows(town, false);
		// the clock face shows the local hour: the hour hand at 12 x 30 degrees
		assertEquals(360, Math.toDegrees(app.stage.LandscapeRulesTest.find(town, "hour_handle").getRotation()), 0.01);
		at(2027, Calendar.JULY, 1, 23);
		int night = litWindows(town, false);
		assertTrue(noon + " lit at noon, " + night + " at 23:00", night > noon);
		at(2027, Calendar.JULY, 2, 12);
		assertEquals(noon, litWindows(town, false));
	}

	@Test
	public void theStationsDoorsTakeTheNightThatCameWhileTheyWaitedForTheirClips() throws Exception {
		run = AppRun.start(320, 470);
		at(2027, Calendar.JULY, 1, 12);
		Moment moment = run.app.getModel().getMomentModel().moment;
		moment.setLocalTimeMs(moment.getLocalTimeMs() + 11 * 3600000L);
		moment.apply();
		// told while the station loads, before its houses' clips are there
		String tree = DisplayDumper.dump(select("com.yowindow.station").getLandscape());
		assertTrue(tree.matches("(?s).*\\n *door_night,.*"));
		assertTrue(tree.matches("(?s).*\\n *\\[INVISIBLE\\]door_day,.*"));
	}

	@Test
	public void leavingTheAirportDisposesIt() throws Exception {
		run = AppRun.start(320, 470);
		LandscapeBase airport = select("com.yowindow.airport").getLandscape();
		// the downtown's block 4 with its neon sign, which the downtown detaches on leaving
		assertTrue(DisplayDumper.dump(airport).contains("neon_mc"));
		LandscapeStage stage = select("com.yowindow.village");
		assertTrue(airport.isDisposed());
		assertTrue(stage.getLandscape().landscapeInfo.getId().equals("com.yowindow.village"));
	}

	@Test
	public void theAirportsCityCarLightsDriveAlongTheRoad() throws Exception {
		run = AppRun.start(320, 470);
		LandscapeBase airport = select("com.yowindow.airport").getLandscape();
		DisplayObjectContainer lights = (DisplayObjectContainer) app.stage.LandscapeRulesTest.find(airport, "carLights_ramp_mc");
		DisplayObject light = lights.getChildren().get(0);
		float x = light.getX();
		run.frames(30);
		assertTrue("the car light stayed at x " + x, light.getX() != x);
	}

	@Test
	public void santaWalksTheTownOnNewYearDays() throws Exception {
		run = AppRun.start(320, 470);
		at(2027, Calendar.JULY, 1, 12);
		LandscapeStage stage = select("com.yowindow.town");
		assertEquals(0, find(stage.getLandscape(), ParticleSpriteLayer.class, new ArrayList<>()).size());
		at(2027, Calendar.JANUARY, 1, 12);
		List<ParticleSpriteLayer> santas = find(stage.getLandscape(), ParticleSpriteLayer.class, new ArrayList<>());
		assertEquals(1, santas.size());
		// outside the CIS only Claus walks, with his toast
		assertEquals(Gentleman.toastStateId, santas.get(0).getBodyType());
		String tree = DisplayDumper.dump(santas.get(0));
		assertTrue(tree, tree.contains("claus") && tree.contains("beard"));
	}

	@Test
	public void belowFiveDegreesTheTownsMenMostlyWearTheSecondShoes() throws Exception {
		run = AppRun.start(320, 470);
		TownLandscape town = (TownLandscape) select("com.yowindow.town").getLandscape();
		int shoes2 = 0;
		for (int i = 0; i < 20; i++) {
			Gentleman man = (Gentleman) town.getStreetLife().getTrafficController().getWalkerFactory().createByName("gentleman");
			man.getMomentWeather().feelsLikeTemperature.safeValue = 0;
			// a plain man (body type 0) gets his clothes by the weather
			man.getBody2().randomize();
			if (DisplayDumper.dump((DisplayObject) man.getBody2().createArmature("Front").getDisplay()).contains("shoe2")) shoes2++;
		}
		assertTrue(shoes2 + " of 20", shoes2 > 10);
	}

	@Test
	public void onHalloweenDeathWalksTheStreetPumpkinsLieAndSkeletonsPassTheWindows() throws Exception {
		run = AppRun.start(320, 470);
		at(2026, Calendar.OCTOBER, 31, 21);
		LandscapeStage stage = select("com.yowindow.town");
		List<AnimalSprite> ghosts = find(stage.getLandscape(), AnimalSprite.class, new ArrayList<>());
		assertEquals(1, ghosts.size());
		assertEquals("death", ghosts.get(0).name);
		// the lit windows' passers-by come at once on Halloween, as skeletons (or a cat's shadow)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		run.frames(2);
		assertTrue(DisplayDumper.dump(stage.getLandscape()).contains("Skeleton"));
		// and the station's, whose houses light their rooms as the town does
		stage = select("com.yowindow.station");
		// a train comes meanwhile: that past evening has no weather, its smoke takes the chimneys' 10 degrees
		LandscapeBase station = stage.getLandscape();
		((TrainStationLandscape) station).trainsPart.setCountdown(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// its few lit windows may all be between passers-by or show the cat's shadow at one moment
		run.runUntil(() -> DisplayDumper.dump(station).contains("Skeleton"));
		assertTrue(DisplayDumper.dump(station).contains("Skeleton"));
		stage = select("com.yowindow.americana");
		List<PumpkinSprite> pumpkins = find(stage.getLandscape(), PumpkinSprite.class, new ArrayList<>());
		assertEquals(2, pumpkins.size());
		// its size is its art's, measured once the day and night art is in
		assertEquals(14, pumpkins.get(0).width, 0.01);
		at(2026, Calendar.NOVEMBER, 1, 21);
		assertEquals(0, find(stage.getLandscape(), PumpkinSprite.class, new ArrayList<>()).size());
		assertEquals(0, find(stage.getLandscape(), AnimalSprite.class, new ArrayList<>()).size());
	}
}
