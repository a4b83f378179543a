/*
 * A composite task whose init selects the location on the stage's model location and starts its
 * weather load. It then picks a landscape id and adds a LandscapeSelectTask for it, with apply
 * set. The landscape therefore loads as a child of this task, after the location has been
 * selected.
 */
package yo.host.location;

import app.stage.LandscapeSelectTask;
import app.stage.LandscapeStage;

import rs.lib.mp.task.CompositeTask;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;

/**
 * Selects a location on a landscape stage: the stage's location takes the id and loads its weather,
 * then the landscape loads (the one set, else the location's own, else the village).
 */
public class SelectLocationTask extends CompositeTask {
	private final LandscapeStage stage;
	private final String locationId;
	private String landscapeId;

	public SelectLocationTask(LandscapeStage stage, String locationId) {
		this.stage = stage;
		this.locationId = locationId;
		setName("SelectLocationTask, locationId=" + locationId);
	}

	public void setLandscapeId(String landscapeId) {
		this.landscapeId = landscapeId;
	}

	public String getLocationId() {
		return locationId;
	}

	@Override
	protected void doInit() {
		Location location = stage.getModelRoot().model.location;
		location.select(locationId, null);
		location.weather.loadWeather(false);
		// An id from setLandscapeId wins, but only when it is set before the task initializes.
		String id = landscapeId;
		if (id == null) {
			LocationInfo info = location.getMainInfo();
			// A location without a main info yet also falls through to the default below.
			id = info != null ? info.findLandscapeId() : null;
		}
		// An alias ("#random") is not resolved off the main thread: the village stands in.
		if (id == null || id.startsWith("#")) {
			id = "com.yowindow.village";
		}
		LandscapeSelectTask task = new LandscapeSelectTask(stage, id);
		task.apply = true;
		add(task);
	}
}
