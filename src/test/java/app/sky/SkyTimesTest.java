/*
 * Builds the sky model for the London location on a moment model and a stage model, each applied
 * first, then steps the moment an hour at a time through 30 days and checks every hour that the
 * moon's colour equals the sky colour the test works out for the moon's position.
 */
package app.sky;

import static org.junit.Assert.assertEquals;

import kotlinx.serialization.json.JsonElementKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.time.YoStageModel;
import app.sky.model.SkyModel;
import rs.lib.mp.json.JsonUtils;
import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.pixi.Point;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfo;
import yo.lib.model.location.moment.MomentModel;

@RunWith(RobolectricTestRunner.class)
public class SkyTimesTest {
	/** At every hour of a lunar month the moon's unlit side takes the sky's mist colour where the moon stands (the horizon's once it is down). */
	@Test
	public void theMoonTakesTheSkyColourAtItsPlaceAtEveryHourOfAMonth() {
		// London's info goes into the shared collection first, so selecting id 2643743 below finds
		// it.
		LocationInfoCollection.geti().put(new LocationInfo(new ServerLocationInfo(JsonElementKt.getJsonObject(JsonUtils.parse(
			"{\"id\":\"2643743\",\"name\":\"London\",\"path\":\"London, UK\",\"latitude\":\"51.5\",\"longitude\":\"-0.12\",\"e_time_zone\":\"+00:00\"}")))));
		Location location = new Location(new LocationManager(), "test");
		location.select("2643743", null);
		MomentModel model = new MomentModel(location, "test");
		long day = TimeUtil.makeDate(2026, 12, 1);
		model.moment.setLocalTimeMs(day);
		model.apply();
		YoStageModel stage = new YoStageModel(model, null);
		stage.apply();
		SkyModel sky = new SkyModel(stage);
		sky.setSize(320, 470);
		Point moon = new Point();
		// 30 × 24 = 720 hourly steps from the start day.
		for (int hour = 0; hour < 30 * 24; hour++) {
			model.moment.setLocalTimeMs(day + hour * TimeUtil.HOUR);
			stage.apply();
			sky.getMoonLocation(moon);
			// A y of 470, the height given to setSize, or more puts the moon below the sky, so the
			// expected colour is the gradient's end at ratio 255; otherwise it is the mist colour
			// at the moon's y.
			int expected = moon.getY() >= 470 ? sky.getColorForRatio(255) : sky.getMistColor(moon.getY());
			assertEquals("hour " + hour + ", moon altitude " + sky.getMoonAltitude(), expected, sky.getMoonColor());
		}
		stage.dispose();
	}
}
