/*
 * Samples the sun's elevation every ten minutes through one local day. At each change between up
 * and down, it bisects that step to a quarter minute, and it keeps the first rise and the first
 * set as offsets from the day's start. isPolarDay stays true only if every sample is up.
 */
package rs.lib.mp.astro

import rs.lib.mp.time.TimeUtil
import rs.lib.mp.twilight.EarthPosition
import rs.lib.mp.twilight.SunMoonStateComputer

/**
 * Sunrise and sunset of one local day at a place, as local times of day (ms from the local
 * midnight; 0 when the sun doesn't cross the horizon that day: polar day or night). The sun is up
 * above -0.833 degrees (refraction and its disc).
 */
class SunRiseSetTime {
    var riseTime = 0L
        private set
    var setTime = 0L
        private set
    /** The sun stays up all day (polar day). */
    var isPolarDay = false
        private set

    /** Computes for the local day that starts at [localDayStart], in [timeZone] hours. */
    fun compute(position: EarthPosition, localDayStart: Long, timeZone: Float) {
        val computer = SunMoonStateComputer()
        // The local midnight is converted to GMT here, because isUp takes GMT times.
        val start = localDayStart - TimeUtil.getTimeZoneOffset(timeZone)
        riseTime = 0L
        setTime = 0L
        var t = start
        var up = isUp(computer, position, t)
        isPolarDay = up
        while (t < start + TimeUtil.DAY) {
            val next = t + STEP
            val nextUp = isUp(computer, position, next)
            if (nextUp != up) {
                val crossing = bisect(computer, position, t, next, up)
                // Only the first crossing in each direction counts; a day with only a rise or only
                // a set leaves the other time at 0.
                if (nextUp && riseTime == 0L) riseTime = crossing - start
                if (!nextUp && setTime == 0L) setTime = crossing - start
                isPolarDay = false
            }
            if (!nextUp) isPolarDay = false
            up = nextUp
            t = next
        }
    }

    private fun bisect(computer: SunMoonStateComputer, position: EarthPosition, from: Long, to: Long, fromUp: Boolean): Long {
        // a keeps the state of from and b the opposite state, so the crossing always stays between
        // them; a 600000 ms step halves six times, down to 9375 ms, before the midpoint is
        // returned.
        var a = from
        var b = to
        while (b - a > TimeUtil.MINUTE / 4) {
            val m = (a + b) / 2
            if (isUp(computer, position, m) == fromUp) a = m else b = m
        }
        return (a + b) / 2
    }

    private fun isUp(computer: SunMoonStateComputer, position: EarthPosition, gmt: Long): Boolean {
        computer.setTime(gmt)
        return computer.computeSunPoint(position).elevation > RISE_SET_ELEVATION
    }

    override fun toString(): String = "rise=" + TimeUtil.hourOfDay(riseTime) + "h, set=" + TimeUtil.hourOfDay(setTime) + "h"

    companion object {
        const val RISE_SET_ELEVATION = -0.8333333333333334
        private const val STEP = 10 * 60 * 1000L
    }
}
