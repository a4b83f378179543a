/*
 * Reads the organizer's opening arguments from a Bundle into one object of public fields, filling
 * gaps from the location manager and the location collection. fromBundle is the only place that
 * fills the fields. The getters return the landscape ids. differsFrom compares two of these
 * objects only on the arguments that change what the organizer shows.
 */
package yo.host.ui.landscape;

import android.os.Bundle;

import java.util.Objects;

import rs.lib.mp.locale.LocaleManager;
import yo.host.Host;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;

/**
 * What the organizer was opened for, read from its arguments: the location, its landscape, the
 * landscape asked to be shown, and how the organizer behaves (under the menu, simple, scrolling).
 */
public class LandscapeManager {
	public String landscapeId;
	public String selectedLandscapeId;
	public String selectedLandscapeName;
	public String requestedLandscapeId;
	public String locationId;
	public LocationInfo location;
	public LocationInfo locationInfo;
	public boolean liveEnabled;
	public boolean menuMode;
	public boolean simpleMode;
	public boolean alwaysAsk;
	public boolean scrollToNear;
	public boolean smoothScroll;
	public boolean discovery;
	public boolean locked;
	/**
	 * These floating button defaults are set when each object is made, so the translated text
	 * follows the locale current at that moment.
	 */
	public int fabIcon = android.R.drawable.ic_menu_camera;
	public String fabText = LocaleManager.translate("Create landscape");

	public static LandscapeManager fromBundle(Bundle bundle) {
		LandscapeManager lm = new LandscapeManager();
		LocationManager locationManager = Host.geti().getModel().getLocationManager();
		// Without a "locationId" argument, the location manager's selected id is used.
		// resolveCityId then turns it into the id passed to the collection lookup and stored in
		// locationId.
		String locationId = bundle.getString("locationId", locationManager.getSelectedId());
		lm.locationId = locationManager.resolveCityId(locationId);
		// location stays null when the collection has no entry for the id; the name below is then
		// null too.
		lm.location = LocationInfoCollection.geti().get(lm.locationId);
		// location and locationInfo hold the same object, so code may read either one.
		lm.locationInfo = lm.location;
		lm.landscapeId = bundle.getString("selectedLandscapeId");
		// Both landscape ids come from the same "selectedLandscapeId" argument, and both are null
		// when it is absent.
		lm.selectedLandscapeId = lm.landscapeId;
		lm.selectedLandscapeName = lm.location != null ? lm.location.getName() : null;
		lm.requestedLandscapeId = bundle.getString("requestedLandscapeId");
		// Live defaults to on, while every other flag defaults to off when its key is absent.
		lm.liveEnabled = bundle.getBoolean("liveEnabled", true);
		lm.menuMode = bundle.getBoolean("menuMode", false);
		lm.simpleMode = bundle.getBoolean("simpleMode", false);
		lm.alwaysAsk = bundle.getBoolean("alwaysAsk", false);
		lm.scrollToNear = bundle.getBoolean("scrollToNear", false);
		lm.smoothScroll = bundle.getBoolean("smoothScroll", false);
		lm.discovery = bundle.getBoolean("discovery", false);
		lm.locked = bundle.getBoolean("locked", false);
		return lm;
	}

	public String getLandscapeId() {
		return landscapeId;
	}

	public String getSelectedLandscapeId() {
		return selectedLandscapeId;
	}

	public String getSelectedId() {
		return selectedLandscapeId;
	}

	/** Whether the organizer opened with these arguments shows something else. */
	public boolean differsFrom(LandscapeManager other) {
		// requestedLandscapeId, liveEnabled, alwaysAsk, the scroll flags and locked are not
		// compared, so arguments that differ only in those count as the same. Objects.equals
		// treats two null ids as equal.
		return !Objects.equals(landscapeId, other.landscapeId) || !Objects.equals(locationId, other.locationId)
			|| menuMode != other.menuMode || simpleMode != other.simpleMode || discovery != other.discovery;
	}
}
