package app.weather.rain;

import lib.core.Curve;
import lib.core.CurvePoint;

public class RainCurve extends Curve {
	
	public static RainCurve DEFAULT = new RainCurve();

	public RainCurve() {
		// Control points map normalized light in [0,1] to a rain alpha factor; even at zero light
		// the curve still yields 0.3, so rain never fades fully out.
		super(new CurvePoint[] {
			new CurvePoint(0, 0.3f),
			new CurvePoint(0.4f, 0.45f),
			new CurvePoint(0.6f, 0.9f),
			new CurvePoint(1, 1)
		});
	}

}
