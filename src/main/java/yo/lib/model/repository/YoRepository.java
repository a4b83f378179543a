/*
 * Gives shared access to the app's repositories. The first geti() builds one instance holding one
 * appdata, landscape, showcase and location repository each. Every later call returns the same
 * ones.
 */
package yo.lib.model.repository;

import yo.lib.model.appdata.AppdataRepository;
import yo.lib.model.landscape.LandscapeRepository;
import yo.lib.model.landscape.LandscapeShowcaseRepository;
import yo.lib.model.location.database.LocationRepository;

/**
 * The app's stored data, one repository a part, all in OptionsDatabase.
 */
public class YoRepository {
	private static YoRepository instance;

	private final AppdataRepository appDataRepository = new AppdataRepository();
	private final LandscapeRepository landscapeRepository = new LandscapeRepository();
	private final LandscapeShowcaseRepository showcaseRepository = new LandscapeShowcaseRepository();
	private final LocationRepository locationRepository = new LocationRepository();

	/**
	 * synchronized keeps two threads from creating two instances on first use.
	 */
	public static synchronized YoRepository geti() {
		if (instance == null) {
			instance = new YoRepository();
		}
		return instance;
	}

	public AppdataRepository getAppDataRepository() {
		return appDataRepository;
	}

	public LandscapeRepository getLandscapeRepository() {
		return landscapeRepository;
	}

	public LandscapeShowcaseRepository getShowcaseRepository() {
		return showcaseRepository;
	}

	public LocationRepository getLocationRepository() {
		return locationRepository;
	}
}
