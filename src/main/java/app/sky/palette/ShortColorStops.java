package app.sky.palette;

import engine.core.Stop;
import engine.core.color.ColorInterpolator;

public class ShortColorStops extends ColorInterpolator {
	public ShortColorStops() {
		super(stops());
	}

	private static Stop[] stops () {
		// The first stop shares SkyColorStops.baseColor, so changing that field recolours both
		// palettes.
		return new Stop[] {new Stop(0, SkyColorStops.baseColor), new Stop(20, 0x264167)};
	}

}
