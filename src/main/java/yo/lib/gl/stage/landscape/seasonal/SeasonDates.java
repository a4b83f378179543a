package yo.lib.gl.stage.landscape.seasonal;

import rs.lib.mp.time.TimeUtil;

/**
 * Holds the fixed calendar dates that gate the seasonal decorations; the years appear only as
 * arguments to TimeUtil.makeDate.
 */
public class SeasonDates {
	// snowman could be added to the landscape only in the following period.
	public final static long snowmanStartDate = TimeUtil.makeDate(2009, 12, 12);

	static {
		// results are not used
		TimeUtil.makeDate(2009, 12, 26);
		TimeUtil.makeDate(2009, 12, 29);
	}

	public final static long snowmanEndDate = TimeUtil.makeDate(2010, 1, 10);
	// christmas garlands are removed on this date
	public final static long garlandsEndDate = TimeUtil.makeDate(2010, 1, 15);
	/**
	 * Not final, so this date can be reassigned at runtime, unlike the other dates here.
	 */
	public static long earlyWinterDate = TimeUtil.makeDate(2009, 6, 1);
}
