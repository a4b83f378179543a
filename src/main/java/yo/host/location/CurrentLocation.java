/*
 * Wraps the location manager and resolves its selected id on each getId() call, so the answer
 * follows later selections. isValid() is true once that resolution gives an id.
 */
package yo.host.location;

import yo.lib.model.location.LocationManager;

/** The location the app shows: the location manager's selection, "#home" resolved to the home's id. */
public final class CurrentLocation {
	private final LocationManager locationManager;

	public CurrentLocation(LocationManager locationManager) {
		this.locationManager = locationManager;
	}

	/** The real id of the selected location, null while it is not known (no home yet). */
	public String getId() {
		return locationManager.resolveId(locationManager.getSelectedId());
	}

	public boolean isValid() {
		return getId() != null;
	}
}
