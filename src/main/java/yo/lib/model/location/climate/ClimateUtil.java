/*
 * Maps a season between climates for drawing a landscape; only the default and Mediterranean
 * climates are known as targets.
 */
package yo.lib.model.location.climate;

/**
 * Climates a landscape may be drawn for, and how a season of one climate shows in another.
 */
public final class ClimateUtil {
	public static final String DEFAULT = "default";
	public static final String MEDITERRANIAN = "mediterranian";

	private ClimateUtil() {
	}

	/**
	 * The season of climate from as it shows in climate to: a Mediterranean landscape has no snow,
	 * so winter shows as the naked season there. Null for an unknown climate.
	 */
	public static String reflectSeasonId(String from, String to, String seasonId) {
		if (seasonId == null || from == null || to == null) {
			return null;
		}
		// The same climate passes the season on unchanged, whatever that climate is.
		if (from.equals(to)) {
			return seasonId;
		}
		if (MEDITERRANIAN.equals(to) && SeasonMap.SEASON_WINTER.equals(seasonId)) {
			return SeasonMap.SEASON_NAKED;
		}
		// From "mediterranian" to "default", "winter" stays "winter"; any other target climate
		// gives null.
		if (DEFAULT.equals(to) || MEDITERRANIAN.equals(to)) {
			return seasonId;
		}
		return null;
	}
}
