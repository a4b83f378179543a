/*
 * Turns the stored GMT time into days from the J2000_MS instant. From those days it finds each
 * body's ecliptic longitude and latitude, converts them to right ascension and declination, and
 * then to elevation and azimuth for the place using the sidereal angle. compute does both bodies
 * at one time and also derives the lit part and the bright limb angle from the same coordinates.
 */
package rs.lib.mp.twilight;

/**
 * Positions of the sun and the moon for a time (gmt ms) and a place, by the low precision
 * formulas of the astronomical almanac: about 0.01 degree for the sun, a degree for the moon.
 */
public class SunMoonStateComputer {
	private static final double J2000_MS = 946728000000L;
	private static final double DAY_MS = 86400000.0;

	private long time;

	public void setTime(long gmt) {
		time = gmt;
	}

	public long getTime() {
		return time;
	}

	public AstroPosition computeSunPoint(EarthPosition position) {
		double[] eq = sunEquatorial(days());
		return horizontal(eq[0], eq[1], position);
	}

	public AstroPosition computeMoonPoint(EarthPosition position) {
		double[] eq = moonEquatorial(days());
		return horizontal(eq[0], eq[1], position);
	}

	public void compute(EarthPosition position, SunMoonState state) {
		double n = days();
		double[] sun = sunEquatorial(n);
		double[] moon = moonEquatorial(n);
		AstroPosition s = horizontal(sun[0], sun[1], position);
		state.sunPosition.elevation = s.elevation;
		state.sunPosition.azimuth = s.azimuth;
		// A new object on each call, unlike sunPosition, whose fields are copied into.
		state.moonPosition = horizontal(moon[0], moon[1], position);
		// lit part from the elongation of the moon from the sun
		double elongation = Math.acos(Math.sin(sun[1]) * Math.sin(moon[1]) + Math.cos(sun[1]) * Math.cos(moon[1]) * Math.cos(sun[0] - moon[0]));
		// An elongation of 0 gives 0, 90 degrees gives 0.5, and 180 degrees gives 1.
		state.moonPhase = (1 - Math.cos(elongation)) / 2;
		state.moonRotation = brightLimbAngle(sun, moon, position, n);
	}

	/** The moon's bright limb angle from the zenith, degrees (Meeus 48.5 and 14.1). */
	private static double brightLimbAngle(double[] sun, double[] moon, EarthPosition position, double n) {
		double dra = sun[0] - moon[0];
		double chi = Math.atan2(Math.cos(sun[1]) * Math.sin(dra),
			Math.sin(sun[1]) * Math.cos(moon[1]) - Math.cos(sun[1]) * Math.sin(moon[1]) * Math.cos(dra));
		// The sidereal angle in degrees grows by about 361 a day. It is not wrapped, since only
		// its sine and cosine are used.
		double gmst = 280.46061837 + 360.98564736629 * n;
		double hourAngle = Math.toRadians(gmst + position.getLongitude()) - moon[0];
		double lat = Math.toRadians(position.getLatitude());
		double q = Math.atan2(Math.sin(hourAngle), Math.tan(lat) * Math.cos(moon[1]) - Math.sin(moon[1]) * Math.cos(hourAngle));
		// chi and q each lie between -180 and 180 degrees, so the unwrapped result may fall
		// anywhere between -360 and 360.
		return Math.toDegrees(chi - q);
	}

	/** Days since J2000.0. */
	private double days() {
		// A time equal to J2000_MS gives 0, and one day later gives 1.0.
		return (time - J2000_MS) / DAY_MS;
	}

	private static double obliquity(double n) {
		// The tilt in degrees, shrinking by 0.0000004 a day, returned in radians.
		return Math.toRadians(23.439 - 0.0000004 * n);
	}

	/** Right ascension and declination of the sun, radians. */
	private static double[] sunEquatorial(double n) {
		// l grows by 0.9856474 degrees a day, about 360 in 365.25 days. It is left unwrapped,
		// which the sine and atan2 allow.
		double l = 280.460 + 0.9856474 * n;
		double g = Math.toRadians(357.528 + 0.9856003 * n);
		// The two sine terms move l by at most 1.935 degrees.
		double lambda = Math.toRadians(l + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
		// The sun's ecliptic latitude is taken as 0.
		return equatorial(lambda, 0, obliquity(n));
	}

	/** Right ascension and declination of the moon, radians (geocentric). */
	private static double[] moonEquatorial(double n) {
		// t counts centuries of 36525 days.
		double t = n / 36525.0;
		double lambda = 218.32 + 481267.881 * t
			+ 6.29 * sinDeg(135.0 + 477198.87 * t) - 1.27 * sinDeg(259.3 - 413335.36 * t)
			+ 0.66 * sinDeg(235.7 + 890534.22 * t) + 0.21 * sinDeg(269.9 + 954397.74 * t)
			- 0.19 * sinDeg(357.5 + 35999.05 * t) - 0.11 * sinDeg(186.5 + 966404.03 * t);
		double beta = 5.13 * sinDeg(93.3 + 483202.02 * t) + 0.28 * sinDeg(228.2 + 960400.89 * t)
			- 0.28 * sinDeg(318.3 + 6003.15 * t) - 0.17 * sinDeg(217.6 - 407332.21 * t);
		return equatorial(Math.toRadians(lambda), Math.toRadians(beta), obliquity(n));
	}

	private static double[] equatorial(double lambda, double beta, double eps) {
		// atan2 keeps the right ascension in its correct quadrant, between -pi and pi.
		double ra = Math.atan2(Math.sin(lambda) * Math.cos(eps) - Math.tan(beta) * Math.sin(eps), Math.cos(lambda));
		double dec = Math.asin(Math.sin(beta) * Math.cos(eps) + Math.cos(beta) * Math.sin(eps) * Math.sin(lambda));
		return new double[] {ra, dec};
	}

	private AstroPosition horizontal(double ra, double dec, EarthPosition position) {
		double n = days();
		// Recomputed from the same stored time, so it matches the angle used in brightLimbAngle.
		double gmst = 280.46061837 + 360.98564736629 * n;
		double hourAngle = Math.toRadians(gmst + position.getLongitude()) - ra;
		double lat = Math.toRadians(position.getLatitude());
		double elevation = Math.asin(Math.sin(lat) * Math.sin(dec) + Math.cos(lat) * Math.cos(dec) * Math.cos(hourAngle));
		// This atan2 gives the angle from north toward east; adding 360 and taking % 360 maps -90
		// to 270.
		double azimuth = Math.atan2(-Math.sin(hourAngle), Math.tan(dec) * Math.cos(lat) - Math.sin(lat) * Math.cos(hourAngle));
		return new AstroPosition(Math.toDegrees(elevation), (Math.toDegrees(azimuth) + 360) % 360);
	}

	private static double sinDeg(double deg) {
		return Math.sin(Math.toRadians(deg));
	}
}
