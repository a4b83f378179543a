/*
 * Fills the shared LocationInfoCollection from the stored location info rows, once per instance.
 * Each row's server JSON is parsed into a ServerLocationInfo, wrapped in a LocationInfo bound to
 * the app's thread controller, and put into the collection. The collection is applied once, after
 * the loop. Rows without JSON are skipped.
 */
package yo.host;

import java.util.List;

import engine.core.App;
import engine.core.Log2;
import kotlinx.serialization.json.JsonElementKt;
import rs.lib.mp.ErrorReporter;
import rs.lib.mp.json.JsonUtils;
import yo.lib.model.database.OptionsDatabase;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.ServerLocationInfo;
import yo.lib.model.location.database.LocationInfoEntity;

/**
 * The stored content the app starts from: the location infos kept in the location database,
 * read into the info collection once, on the main thread.
 */
public class ContentModel {
	private static final String LOG_TAG = "ContentModel";
	private boolean isLoaded = false;

	/** Infos already in the collection (just migrated or downloaded) are kept as they are. */
	public void load() {
		// Runs before the flag test, so every call goes through the thread check, even a repeated
		// one.
		App.geti().threadController.checkThread();
		if (isLoaded) return;
		// Set before reading, so a second call returns at once even when this run skips broken
		// rows.
		isLoaded = true;
		long t = System.currentTimeMillis();
		List<LocationInfoEntity> entities = OptionsDatabase.geti().locationInfoDao().getAll();
		LocationInfoCollection collection = LocationInfoCollection.geti();
		for (LocationInfoEntity entity : entities) {
			if (entity.serverJson == null || collection.get(entity.locationId) != null) continue;
			try {
				ServerLocationInfo serverInfo = new ServerLocationInfo();
				serverInfo.readJson(JsonElementKt.getJsonObject(JsonUtils.parse(entity.serverJson)));
				LocationInfo info = new LocationInfo(serverInfo);
				info.setThreadController(App.geti().threadController);
				collection.put(info);
			}
			catch (RuntimeException e) {
				// A broken row is reported and skipped; the location is downloaded again when needed.
				ErrorReporter.setValue("locationId", entity.locationId);
				ErrorReporter.report(e);
			}
		}
		// One apply after all the puts; it also runs when every row was skipped.
		collection.apply();
		// The count logged is the number of rows read, including skipped ones, not the number of
		// infos put.
		Log2.info(LOG_TAG, "load: %d infos in %d ms", entities.size(), System.currentTimeMillis() - t);
	}
}
