/*
 * Checks SunMoonStateComputer against known sky positions: the sun at both solstices in London,
 * the sun at an equinox sunset on the equator, and the moon phase near a full and a new moon. It
 * also checks SeasonMap, which parses season start days and maps a month and day to a season. The
 * last season wraps across the year's end.
 */
package rs.lib.mp.twilight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import rs.lib.mp.time.TimeUtil;
import yo.lib.model.location.climate.SeasonMap;

public class SunMoonStateComputerTest {
	/**
	 * Latitude comes first, then longitude, with west negative.
	 */
	private static final EarthPosition LONDON = new EarthPosition(51.5f, -0.12f);

	@Test
	public void sunStandsWhereItShouldAtAKnownPlaceAndTime() {
		SunMoonStateComputer computer = new SunMoonStateComputer();
		// summer solstice noon: 90 - 51.5 + 23.44, due south
		computer.setTime(TimeUtil.parseTime("2024-06-21T12:02:00Z"));
		AstroPosition noon = computer.computeSunPoint(LONDON);
		// 90 − 51.5 + 23.44 = 61.94 degrees, allowed to differ by 0.2.
		assertEquals(61.94, noon.elevation, 0.2);
		assertEquals(180, noon.azimuth, 2);
		// winter solstice midnight: far below the horizon, due north
		computer.setTime(TimeUtil.parseTime("2024-12-21T00:00:00Z"));
		AstroPosition midnight = computer.computeSunPoint(LONDON);
		// At midnight the elevation is latitude plus declination minus 90: 51.5 − 23.44 − 90 =
		// −61.94.
		assertEquals(-61.9, midnight.elevation, 0.5);
		// Azimuth wraps at 360, so due north is checked on both sides of zero.
		assertTrue(midnight.azimuth < 5 || midnight.azimuth > 355);
		// equinox sunset at the equator: on the horizon in the west
		computer.setTime(TimeUtil.parseTime("2024-03-20T18:07:00Z"));
		AstroPosition sunset = computer.computeSunPoint(new EarthPosition(0, 0));
		assertEquals(0, sunset.elevation, 0.5);
		assertEquals(270, sunset.azimuth, 1);
	}

	@Test
	public void moonPhaseFollowsTheMoonsAgeAndSeasonsWrapTheYear() {
		SunMoonStateComputer computer = new SunMoonStateComputer();
		SunMoonState state = new SunMoonState();
		computer.setTime(TimeUtil.parseTime("2024-01-25T17:54:00Z"));
		computer.compute(LONDON, state);
		// Phase comes close to 1 at full moon and close to 0 at new moon.
		assertTrue("full moon " + state.moonPhase, state.moonPhase > 0.98);
		computer.setTime(TimeUtil.parseTime("2024-01-11T11:57:00Z"));
		computer.compute(LONDON, state);
		assertTrue("new moon " + state.moonPhase, state.moonPhase < 0.02);

		// Each entry is a month.day start followed by a season, and entries are separated by
		// slashes.
		SeasonMap map = new SeasonMap("03.10 spring/06.01 summer/10.01 autumn/11.05 winter");
		// A day before the first start still falls in the last season of the map.
		assertEquals(SeasonMap.SEASON_WINTER, map.getSeasonId(1, 15));
		// The start day itself already belongs to the season it opens.
		assertEquals(SeasonMap.SEASON_SPRING, map.getSeasonId(3, 10));
		assertEquals(SeasonMap.SEASON_SUMMER, map.getSeasonId(9, 30));
		assertEquals(SeasonMap.SEASON_WINTER, map.getSeasonId(12, 31));
		// as the server writes it
		assertEquals("naked", new SeasonMap("02.15:naked/03.15:spring/11.28:winter").getSeasonId(3, 1));
	}
}
