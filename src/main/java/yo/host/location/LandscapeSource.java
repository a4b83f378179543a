/*
 * Selects its location through the Host's MomentSource when it becomes active, and again on each
 * id change while active. A null configured id means "#home". Calls that change neither the id nor
 * the active state select nothing.
 */
package yo.host.location;

import rs.lib.util.ObjectUtil;

import yo.host.Host;

/**
 * The location a wallpaper shows, as its settings name it (home by default): while active, the
 * location is selected through the host's MomentSource, again on every change.
 */
public class LandscapeSource {
	private String locationId = "#home";
	// A new source is active, as the wallpaper starts shown; pausing stops it.
	private boolean active = true;

	public void configure(Config config) {
		String id = config.locationId != null ? config.locationId : "#home";
		if (ObjectUtil.equals(locationId, id)) return;
		locationId = id;
		// An inactive source only stores the id; the next setActive(true) selects it.
		if (active) select();
	}

	public void setActive(boolean value) {
		if (active == value) return;
		active = value;
		if (active) select();
	}

	private void select() {
		Host.getInstance().getMomentSource().selectLocation(locationId);
	}

	/** The settings of the source: the location id, null for home. */
	public static class Config {
		public String locationId;
	}
}
