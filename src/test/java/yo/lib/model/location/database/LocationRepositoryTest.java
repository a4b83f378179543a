/*
 * Exercises the location store in the shared options database. A save task writes each
 * LocationInfo's server JSON as a row keyed by its "gn:"-prefixed id, and removeEntities deletes
 * only the listed rows. Storing the collection ends the need to migrate from options. The writes
 * are asynchronous, so the tests poll with waitFor, which pumps the main looper between checks,
 * and read rows back with a raw query.
 */
package yo.lib.model.location.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import kotlinx.serialization.json.JsonElementKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.mp.json.JsonUtils;
import yo.lib.model.database.OptionsDatabase;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationInfoSaveTask;
import yo.lib.model.location.ServerLocationInfo;

@RunWith(RobolectricTestRunner.class)
public class LocationRepositoryTest {
	@Test
	public void savedInfosAreRowsAndRemoveEntitiesDropsJustItsIds() {
		LocationInfoSaveTask task = new LocationInfoSaveTask(Arrays.asList(info("801", "Ayr"), info("802", "Bath"), info("803", "Cork")));
		task.start();
		waitFor(task::isFinished);
		assertTrue(task.isSuccess());
		assertTrue(storedJson("gn:801").contains("Ayr"));
		// removeEntities returns before the rows are gone, hence the wait; row 802 must survive
		// and still parse back to its name and prefixed id.
		new LocationRepository().removeEntities(Arrays.asList("gn:801", "gn:803"));
		waitFor(() -> storedJson("gn:801") == null && storedJson("gn:803") == null);
		ServerLocationInfo restored = new ServerLocationInfo(JsonElementKt.getJsonObject(JsonUtils.parse(storedJson("gn:802"))));
		assertEquals("Bath", restored.getName());
		assertEquals("gn:802", restored.getId());
	}

	@Test
	public void migrationIsNeededUntilTheCollectedInfosAreStored() {
		assertTrue(LocationRepository.migrationFromOptionsNeeded());
		LocationInfoCollection.geti().put(info("811", "Derby"));
		// The store is asynchronous: right after this call migration is still reported as needed,
		// and it turns false only once the write lands.
		new LocationRepository().storeLocationInfosToDb();
		assertTrue(LocationRepository.migrationFromOptionsNeeded());
		waitFor(() -> !LocationRepository.migrationFromOptionsNeeded());
		assertTrue(storedJson("gn:811").contains("Derby"));
		assertFalse(LocationRepository.migrationFromOptionsNeeded());
	}

	/**
	 * Builds a minimal server info; the id is given bare and is stored with a "gn:" prefix, as the
	 * queries expect.
	 */
	private static LocationInfo info(String id, String name) {
		return new LocationInfo(new ServerLocationInfo(JsonElementKt.getJsonObject(JsonUtils.parse(
			"{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"path\":\"" + name + "\",\"latitude\":\"51.5\",\"longitude\":\"-2.6\",\"e_time_zone\":\"+00:00\"}"))));
	}

	private static String storedJson(String id) {
		// Returns the first row's server_json for the id, or null when no row exists;
		// try-with-resources closes the cursor.
		try (Cursor cursor = OptionsDatabase.geti().query("SELECT server_json FROM location_info WHERE location_id = ?", new Object[] {id})) {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
	}

	private static void waitFor(BooleanSupplier condition) {
		// Up to 500 rounds of looper idle plus a 10 ms sleep, so at least about 5 s, before the
		// final assert fails with the condition still false. An interrupt is turned into an
		// AssertionError.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}
}
