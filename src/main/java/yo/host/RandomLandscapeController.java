/*
 * Owns the single RandomLandscape, persists its state under locationManager.random in Options, and
 * resolves which landscape id a location shows. RandomLandscape calls markPending on each change
 * after its state is read, and flush at its save points. flush writes and invalidates the write
 * Options only when something was marked. loadFromOptions passes the stored node to readState,
 * which also enables pending marks, and start then lets the landscape schedule from that state.
 */
package yo.host;

import rs.lib.mp.Debug;

import engine.core.App;
import engine.core.Config;
import lib.core.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

import yo.host.settings.HostModel;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.repository.Options;

public final class RandomLandscapeController {
    /** Whether the random landscape state has changed and has to be written to options. */
    private boolean pending;
    private final RandomLandscape randomLandscape = new RandomLandscape(this);

    private final void saveToOptions() {
        writeOptions();
        Options.getWrite().invalidate();
    }

    /**
     * Writes straight into the write Options JSON, creating the locationManager and random objects
     * when absent.
     */
    private final void writeOptions() {
        Options write = Options.getWrite();
        JSONObject object = JsonHelper.getOrCreateObject(write.getJson(), "locationManager", true);
        JSONObject object2 = JsonHelper.getOrCreateObject(object, "random", true);
        getRandomLandscape().writeState(object2);
    }

    public final void flush() {
        // Repeated flushes without new changes write nothing; the flag is cleared before saving.
        if (!this.pending) {
            return;
        }
        this.pending = false;
        saveToOptions();
    }

    public final RandomLandscape getRandomLandscape() {
        return this.randomLandscape;
    }

    public final void markPending() {
        this.pending = true;
    }

    public final void loadFromOptions() throws JSONException {
        Options read = Options.getRead();
        JSONObject object = JsonHelper.getObject(JsonHelper.getObject(read.getJson(), "locationManager"), "random");
        getRandomLandscape().readState(object);
    }

    public final void start() {
        App.getInstance().assertMainThread();
        getRandomLandscape().start();
    }

    /**
     * Only "#random" is mapped, to the current random id; null stays null, and any other id passes
     * through unchanged.
     */
    public final String resolveLandscapeId(String landscapeId) {
        App.getInstance().assertMainThread();
        if (landscapeId == null) {
            return null;
        }
        if ("#random".equals(landscapeId)) {
            return getRandomLandscape().getCurrentId();
        }
        return landscapeId;
    }

    /**
     * findLandscapeId may itself return "#random", which this turns into the current random id.
     */
    public final String resolveLocationLandscapeId(String locationId) {
        App.getInstance().assertMainThread();
        String id = findLandscapeId(locationId);
        if (id == null) {
            return null;
        }
        return resolveLandscapeId(id);
    }

    /**
     * Falls back to the village id when the city has no info. A city landscape of "#global"
     * becomes the geo landscape if geolocation is on and the geo landscape is known; otherwise it
     * becomes the village id. For "#home" with geolocation on, test mode returns the geo landscape
     * or the village directly; otherwise the geo landscape fills a missing city landscape.
     * Example: "#home", geolocation on, city landscape null, geo "X" gives "X".
     */
    public final String findLandscapeId(String locationId) {
        App.getInstance().assertMainThread();
        Host host = Host.getInstance();
        HostModel model = host.getModel();
        LocationManager locationManager = model.getLocationManager();
        String cityId = locationManager.resolveCityId(locationId);
        LocationInfo info = LocationInfoCollection.geti().get(cityId);
        String landscapeId = "com.yowindow.village";
        if (info != null) {
            String cityLandscapeId = info.findLandscapeId();
            String geoLandscapeId = locationManager.getGeoLocationInfo().getLandscape();
            boolean isHomeGeo;
            if ("#home".equals(locationId) && locationManager.isGeoLocationEnabled()) {
                isHomeGeo = true;
            } else {
                isHomeGeo = false;
            }
            boolean isGlobal = "#global".equals(cityLandscapeId);
            if (isGlobal) {
                if (!locationManager.isGeoLocationEnabled() || geoLandscapeId == null) {
                    cityLandscapeId = "com.yowindow.village";
                } else {
                    cityLandscapeId = geoLandscapeId;
                }
            }
            if (isHomeGeo) {
                if (Debug.testMode) {
                    if (geoLandscapeId != null) {
                        landscapeId = geoLandscapeId;
                    }
                    return landscapeId;
                }
                if ((cityLandscapeId == null || isGlobal) && geoLandscapeId != null) {
                    cityLandscapeId = geoLandscapeId;
                }
            }
            if (cityLandscapeId != null) {
                landscapeId = cityLandscapeId;
            }
        }
        return landscapeId;
    }
}
