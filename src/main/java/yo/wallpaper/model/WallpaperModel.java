/*
 * Owns the wallpaper's own location, registered with the host's location manager under the id
 * "wallpaper", and a moment model built on that location with live astronomical tracking switched
 * on. dispose releases the moment model before the location it was built on, and both getters
 * return null afterwards.
 */
package yo.wallpaper.model;

import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;

public class WallpaperModel {
    private Location location = new Location(Host.getInstance().getModel().getLocationManager(), "wallpaper");
    private MomentModel momentModel;
    public WallpaperModel() {
        this.momentModel = new MomentModel(this.location, "Wallpaper moment model");
        this.momentModel.astro.setLiveTracking(true);
    }

    public void dispose() {
        MomentModel momentModel = this.momentModel;
        momentModel.dispose();
        this.momentModel = null;
        this.location.dispose();
        this.location = null;
    }

    public Location getLocation() {
        return this.location;
    }

    public MomentModel getMomentModel() {
        return this.momentModel;
    }
}
