/*
 * Checks how the location manager resolves the "#home" alias. It uses the fixed home id until geo
 * location is switched on, then the geo-located place, whose city id comes from the stored info's
 * "city" field. It also counts change events across apply calls.
 */
package yo.lib.model.location;

import static org.junit.Assert.assertEquals;

import kotlinx.serialization.json.JsonElementKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.mp.json.JsonUtils;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {
	@Test
	public void homeIsTheFoundPlaceWhileGeoLocationIsOnAndADistrictResolvesToItsCity() {
		LocationInfoCollection.geti().put(new LocationInfo(new ServerLocationInfo(JsonElementKt.getJsonObject(JsonUtils.parse(
			"{\"id\":\"2\",\"name\":\"Soho\",\"path\":\"Soho, London\",\"city\":\"1\",\"latitude\":\"51.5\",\"longitude\":\"-0.13\",\"e_time_zone\":\"+01:00\"}")))));
		LocationManager manager = new LocationManager();
		int[] changes = new int[1];
		manager.onChange.add(e -> changes[0]++);
		manager.setFixedHomeId("3");
		manager.getGeoLocationInfo().setLocationId("2");
		// apply publishes the fixed home id and the geo id set above as a single change.
		manager.apply();
		assertEquals(1, changes[0]);
		assertEquals("gn:3", manager.resolveId("#home"));
		manager.setGeoLocationEnabled(true);
		assertEquals("gn:2", manager.resolveId("#home"));
		assertEquals("gn:1", manager.resolveCityId("#home"));
		// The stored "+01:00" zone reads back as 1 hour.
		assertEquals(1f, LocationInfoCollection.geti().get("2").getTimeZone(), 0f);
		// Only one of these two calls fires onChange, taking the count from 1 to 2, so an apply
		// with nothing new stays quiet.
		manager.apply();
		manager.apply();
		assertEquals(2, changes[0]);
	}
}
