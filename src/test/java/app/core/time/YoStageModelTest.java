/*
 * Checks that YoStageModel takes its light from the sun's position in a MomentModel and reports
 * each change to its listeners as a StageChanges. The helpers put a place record into the shared
 * LocationInfoCollection, select it in a new Location, and set and apply a local time. stageOf
 * wraps that model, keeps every dispatched StageChanges in a list and applies once. The tests then
 * move the moment's local time, apply the model or the stage, and compare the darkness of the
 * light, the fill colours, the season ids and the flags of the last dispatched change.
 */
package app.core.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import kotlinx.serialization.json.JsonElementKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.mp.event.DataEvent;
import rs.lib.mp.json.JsonUtils;
import rs.lib.mp.time.TimeUtil;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfo;
import yo.lib.model.location.moment.MomentModel;

@RunWith(RobolectricTestRunner.class)
public class YoStageModelTest {
	/** London's moment model at the given local time. */
	private static MomentModel londonAt(long localTime) {
		// Latitude 51.5 puts the place north of the equator, which the southern test below mirrors
		// with -51.5.
		return placeAt("2643743", "51.5", localTime);
	}

	/** The moment model of a place on London's meridian, at the latitude and local time given. */
	private static MomentModel placeAt(String id, String latitude, long localTime) {
		// The record goes into the process-wide collection from geti() so that select can resolve
		// the id. Its zero time-zone offset and longitude near zero make local time and GMT almost
		// the same, so the hours set by the tests are close to solar hours.
		LocationInfoCollection.geti().put(new LocationInfo(new ServerLocationInfo(JsonElementKt.getJsonObject(JsonUtils.parse(
			"{\"id\":\"" + id + "\",\"name\":\"London\",\"path\":\"London, UK\",\"latitude\":\"" + latitude + "\",\"longitude\":\"-0.12\",\"e_time_zone\":\"+00:00\"}")))));
		Location location = new Location(new LocationManager(), "test");
		location.select(id, null);
		MomentModel model = new MomentModel(location, "test");
		// The time is set first and apply comes after it, so night, day and season already reflect
		// that time when the model is returned.
		model.moment.setLocalTimeMs(localTime);
		model.apply();
		return model;
	}

	/** The stage model over the moment model, applied, each change it dispatches kept in changes. */
	private static YoStageModel stageOf(MomentModel model, List<StageChanges> changes) {
		YoStageModel stage = new YoStageModel(model, null);
		// Each event's data is cast to StageChanges, so every event on changeEvents must be a
		// DataEvent that carries one.
		stage.changeEvents.add(e -> changes.add((StageChanges) ((DataEvent) e).data));
		// Applying once here records the initial dispatch, so later assertions read the list's
		// last entry rather than its size.
		stage.apply();
		return stage;
	}

	@Test
	public void theLightFollowsTheSunFromDayToNightAndTheChangeReachesTheStagesListeners() {
		long day = TimeUtil.makeDate(2024, 6, 21);
		// The day's start plus 13 hours is 13:00 local, daylight at this latitude.
		MomentModel model = londonAt(day + 13 * TimeUtil.HOUR);
		List<StageChanges> changes = new ArrayList<>();
		YoStageModel stage = stageOf(model, changes);
		assertFalse(model.isNight());
		assertFalse(stage.light.isDark());
		// Kept so that it can be compared with the colour after the move to midnight.
		int dayLight = stage.light.getLightColor();

		// midnight: the sun far under the horizon, the light dark
		model.moment.setLocalTimeMs(day + 23 * TimeUtil.HOUR + 30 * TimeUtil.MINUTE);
		// Only the stage is applied here, so the dispatched change must carry both the light flag
		// and a moment delta.
		stage.apply();
		assertTrue(model.isNight());
		assertTrue(stage.light.isDark());
		// The last entry is the one this apply produced.
		StageChanges last = changes.get(changes.size() - 1);
		assertTrue(last.light);
		assertTrue(last.delta.moment);
		assertEquals(stage, last.stage);
		assertTrue(dayLight != stage.light.getLightColor());

		// the fog and light colours the scene is tinted with: darker at night
		float[] night = new float[8];
		// The first three entries of the two arrays are summed below as a brightness measure; the
		// same 1000f goes to both calls so that the sums compare.
		stage.fillColor(night, 1000f);
		model.moment.setLocalTimeMs(day + 13 * TimeUtil.HOUR);
		stage.apply();
		float[] noon = new float[8];
		stage.fillColor(noon, 1000f);
		// The noon sum must be higher than the midnight sum, so the tint is brighter by day.
		assertTrue(noon[0] + noon[1] + noon[2] > night[0] + night[1] + night[2]);
		stage.dispose();
	}

	/** Without a season map from the server, a place south of the equator takes the southern seasons. */
	@Test
	public void aPlaceSouthOfTheEquatorHasWinterInJulyAndSummerInDecember() {
		// Id "1" keeps this record apart from London's; no season map is given, so the season must
		// come from the negative latitude alone.
		MomentModel model = placeAt("1", "-51.5", TimeUtil.makeDate(2024, 7, 15) + 13 * TimeUtil.HOUR);
		assertEquals("winter", model.day.getSeasonId());
		model.moment.setLocalTimeMs(TimeUtil.makeDate(2024, 12, 15) + 13 * TimeUtil.HOUR);
		// Only the moment model is applied: the season id is read from model.day with no stage
		// involved.
		model.apply();
		assertEquals("summer", model.day.getSeasonId());
	}

	/** A day change stays in the pending changes when a same-day tick follows it before the dispatch. */
	@Test
	public void aNewDayReachesTheStagesListenersThoughAnotherTickFollowsBeforeTheDispatch() {
		long day = TimeUtil.makeDate(2024, 6, 21);
		MomentModel model = londonAt(day + 13 * TimeUtil.HOUR);
		List<StageChanges> changes = new ArrayList<>();
		YoStageModel stage = stageOf(model, changes);

		// past midnight into the next day, then a later tick of that day, both before the stage dispatches
		model.moment.setLocalTimeMs(day + TimeUtil.DAY + 10 * TimeUtil.MINUTE);
		model.apply();
		// This tick falls on the same day as the one before it, so on its own it carries no day
		// change. The stage must still report the day because it keeps the pending changes until
		// it dispatches.
		model.moment.setLocalTimeMs(day + TimeUtil.DAY + 20 * TimeUtil.MINUTE);
		model.apply();
		// Only this apply dispatches, once, for both ticks.
		stage.apply();
		StageChanges last = changes.get(changes.size() - 1);
		assertTrue("day change lost: " + last, last.day);
		stage.dispose();
	}
}
