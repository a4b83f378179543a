/*
 * A mutable holder. Positions from SunMoonStateComputer have an elevation between -90 and 90 and
 * an azimuth in [0, 360).
 */
package rs.lib.mp.twilight;

/**
 * Where a body stands in the sky of a place, in degrees: elevation above the horizon, azimuth
 * clockwise from north.
 */
public class AstroPosition {
	public double elevation;
	public double azimuth;

	public AstroPosition() {
	}

	public AstroPosition(double elevation, double azimuth) {
		this.elevation = elevation;
		this.azimuth = azimuth;
	}

	@Override
	public String toString() {
		return "elevation=" + elevation + ", azimuth=" + azimuth;
	}
}
