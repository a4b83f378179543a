/*
 * Decides each group's lit state from the sun elevation and the local hour and pushes it to its
 * LightsRenderer. Every setter reruns update, which needs enabled, a location and a moment; if any
 * is missing, all groups are turned off. The thresholds are random per group, and all of them are
 * redrawn whenever the renderer reports more groups than were seeded.
 */
package app.lights.view;

import rs.lib.mp.twilight.EarthPosition;
import rs.lib.mp.twilight.SunMoonStateComputer;
import rs.lib.time.Moment;
import rs.lib.mp.pixi.DisplayObjectContainer;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;

/**
 * Switches groups of windows on as the sun goes down and off again late at night. Each group has
 * its own sun elevation to light up at and its own local hour to go dark; in mode 2 (offices,
 * hotels) a part of the groups stays lit the whole night.
 */
public class TwilightLightController extends DisplayObjectContainer {
	private static final float DAY_MS = 86400000f;

	public final LightsRenderer renderer;
	public int mode;
	private final SunMoonStateComputer computer = new SunMoonStateComputer();
	private float[] onElevation;
	private float[] offHour;
	private EarthPosition earthPosition;
	private Moment moment;
	private boolean enabled;

	public TwilightLightController(int groupCount) {
		renderer = new LightsRenderer(groupCount);
		addChild(renderer);
		seed(Math.max(groupCount, 1));
	}

	private void seed(int n) {
		onElevation = new float[n];
		offHour = new float[n];
		for (int i = 0; i < n; i++) {
			// lights come on between sunset and deep dusk, go off between 22 h and 2 h
			onElevation[i] = (float) (2 - Math.random() * 10);
			offHour[i] = (float) (22 + Math.random() * 4);
		}
	}

	public void setLocation(Location location) {
		setLocationInfo(location == null ? null : location.getInfo());
	}

	public void setLocationInfo(LocationInfo info) {
		earthPosition = info == null ? null : info.getEarthPosition();
		update();
	}

	public void setDate(Moment moment) {
		this.moment = moment;
		update();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		update();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setTransform(float[] transform) {
		renderer.setTransform(transform);
	}

	public void update() {
		int n = renderer.getGroupCount();
		if (onElevation.length < n) seed(n);
		if (!enabled || earthPosition == null || moment == null) {
			for (int i = 0; i < n; i++) renderer.setGroupLit(i, false);
			return;
		}
		computer.setTime(moment.getGmt());
		double elevation = computer.computeSunPoint(earthPosition).elevation;
		// hours since local noon, so that the night does not wrap at midnight
		float hour = (moment.getLocalTimeMs() % (long) DAY_MS) / 3600000f;
		// For example, 23:30 gives hour 23.5 and sinceNoon 11.5, while 07:00 gives sinceNoon 19.
		float sinceNoon = (hour + 12) % 24;
		for (int i = 0; i < n; i++) {
			boolean dark = elevation < onElevation[i];
			// Late runs from offHour - 12 to 18 hours since noon, so offHour 23 means late from
			// 23:00 to 06:00 local time.
			boolean late = sinceNoon > (offHour[i] - 12) && sinceNoon < 18;
			// In mode 2, groups 0, 3, 6 and so on never count as late, so they stay lit for as
			// long as it is dark.
			if (mode == 2 && i % 3 == 0) late = false;
			renderer.setGroupLit(i, dark && !late);
		}
	}

	@Override
	public void dispose() {
		// With the moment dropped, any later update switches all groups off.
		moment = null;
		super.dispose();
	}

	/** The place the lights are laid out for (a name for logs). */
	public String locationName;
}
