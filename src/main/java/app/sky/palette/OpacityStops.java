package app.sky.palette;

import engine.core.NumberInterpolator;
import engine.core.Stop;

public class OpacityStops extends NumberInterpolator {

	public OpacityStops() {
		super(stops());
	}
	
	private static Stop[] stops() {
		// Keys must stay ascending; the opacity reaches full 1 at key 10.
		return new Stop[] {
				new Stop(-12, 0.18f),
				new Stop(-5, 0.20400001f),
				new Stop(-3, 0.342f),
				new Stop(2, 0.54f),
				new Stop(5, 0.9f),
				new Stop(10, 1f)
		};
	}

}
