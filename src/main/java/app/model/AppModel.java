/*
 * Reads the Host model's location and moment model on every call, so a change there shows without
 * refreshing this model.
 */
package app.model;

import yo.host.settings.HostModel;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;

/**
 * The screen's model: the selected location and its moment model, the Host's.
 */
public class AppModel {
	private final HostModel hostModel;

	public AppModel(HostModel hostModel) {
		this.hostModel = hostModel;
	}

	public MomentModel getMomentModel() {
		return hostModel.getMomentModel();
	}

	public Location getLocation() {
		return hostModel.getLocation();
	}
}
