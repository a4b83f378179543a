package app.sky.palette;

import engine.core.Stop;
import engine.core.color.ColorInterpolator;

public class TemperatureColorStops extends ColorInterpolator {
	public TemperatureColorStops() {
		super(stops());
	}

	private static Stop[] stops () {
		// Key stops run from -10 to 25 in ascending order; above 8 the colour stays white.
		return new Stop[] {new Stop(-10, 0x172E60), new Stop(5, 0xFAD9D9),
				new Stop(8, 0xFFFFFF), new Stop(25, 0xFFFFFF)};
	}
}
