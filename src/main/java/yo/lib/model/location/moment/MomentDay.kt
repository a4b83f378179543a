/*
 * Caches the data of the moment's local day: its start, sunrise and sunset, and season id.
 * update() recomputes them only when the local day or the location id changes. MomentModel calls
 * update() while recomputing and apply() while applying, so onChange fires at most once per apply.
 * The remaining methods answer questions about that day from the cached start, the location info
 * and the forecast.
 */
package yo.lib.model.location.moment

import rs.lib.mp.astro.SunRiseSetTime
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.time.TimeUtil
import yo.lib.model.location.weather.TemperaturePointRange

/** The local day of the model's moment: its sunrise and sunset, season and week day. */
class MomentDay(private val model: MomentModel) {
    @JvmField
    val onChange = Signal<Event>()
    private val sunRiseSetTime = SunRiseSetTime()
    /**
     * Long.MIN_VALUE means no day has been computed yet. Until then isNotableDate answers false
     * and isMoonGrowing uses the moment's local day instead.
     */
    private var dayStart = Long.MIN_VALUE
    private var locationId: String? = null
    private var seasonId: String? = null
    private var changed = false

    fun getSunRiseSetTime(): SunRiseSetTime = sunRiseSetTime

    fun getSeasonId(): String? = seasonId

    /** The local day's start (local ms). */
    fun getDayStart(): Long = dayStart

    /** 1 for Sunday to 7 for Saturday, as Calendar.DAY_OF_WEEK. */
    fun getWeekDay(): Int = TimeUtil.getDayOfWeek(dayStart)

    /** Follows the moment into another day or the location to another place; true on a change. */
    internal fun update(): Boolean {
        val info = model.location.info ?: return false
        val start = model.moment.localDay
        // Both the day start and the location id must match to skip, so a move to another place on
        // the same day still recomputes sunrise and sunset.
        if (start == dayStart && info.id == locationId) return false
        dayStart = start
        locationId = info.id
        sunRiseSetTime.compute(info.earthPosition, start, info.timeZone)
        // Without a season map in the server info the season id becomes null.
        seasonId = info.serverInfo.seasonMap?.getSeasonId(TimeUtil.getMonth(start) + 1, TimeUtil.getDayOfMonth(start))
        // The flag stays set until apply(), so several updates before one apply dispatch a single
        // event.
        changed = true
        return true
    }

    /** Whether the day is the notable date [code] (1 Halloween, 2 Valentine's Day) by the location info's rule. */
    fun isNotableDate(code: Int): Boolean {
        val info = model.location.info ?: return false
        if (dayStart == Long.MIN_VALUE) return false
        return info.isNotableDate(dayStart, code)
    }

    /** Tells the listeners of a day change since the last apply. */
    fun apply() {
        if (!changed) return
        changed = false
        onChange.dispatch(Event(Event.change))
    }

    /**
     * The lowest and highest forecast temperatures over the gmt range [t0, t1), each at the middle
     * of its interval's part inside the range; null without forecast there.
     */
    fun findForecastTemperatureRangeGmtForGmtRange(t0: Long, t1: Long): TemperaturePointRange? {
        var min: TemperaturePointRange.TemperaturePoint? = null
        var max: TemperaturePointRange.TemperaturePoint? = null
        for (interval in model.location.weather.forecast.getForecastIntervals()) {
            // Half-open overlap test: an interval ending exactly at t0 or starting exactly at t1
            // is skipped.
            if (interval.end <= t0 || interval.start >= t1) continue
            val value = interval.weather.temperature.value
            if (value.isNaN()) continue
            // Example: interval 10:00–13:00 with range [11:00, 12:00) gives the point time 11:30.
            // Because the comparisons are strict, the first interval in list order wins among
            // equal temperatures.
            val time = (maxOf(interval.start, t0) + minOf(interval.end, t1)) / 2
            if (min == null || value < min.value) min = TemperaturePointRange.TemperaturePoint(time, value)
            if (max == null || value > max.value) max = TemperaturePointRange.TemperaturePoint(time, value)
        }
        if (min == null || max == null) return null
        return TemperaturePointRange(min, max)
    }

    /** Whether the day is a Saturday or a Sunday. */
    fun isWeekend(): Boolean {
        val d = getWeekDay()
        return d == java.util.Calendar.SATURDAY || d == java.util.Calendar.SUNDAY
    }

    /** Whether the moon waxes through the day: its lit part is larger at the day's end than at its start. */
    fun isMoonGrowing(): Boolean {
        val info = model.location.info ?: return false
        val start = if (dayStart != Long.MIN_VALUE) dayStart else model.moment.localDay
        // The day start is local, so subtracting the zone offset gives the gmt instant of that
        // start, which the computer expects.
        val gmt = start - TimeUtil.getTimeZoneOffset(info.timeZone)
        // A fresh computer and state keep this probe from overwriting MomentAstro's shared state.
        val computer = rs.lib.mp.twilight.SunMoonStateComputer()
        val state = rs.lib.mp.twilight.SunMoonState()
        computer.setTime(gmt)
        computer.compute(info.earthPosition, state)
        val phase = state.moonPhase
        computer.setTime(gmt + TimeUtil.DAY)
        computer.compute(info.earthPosition, state)
        // Equal phases at the two ends count as not growing.
        return state.moonPhase > phase
    }
}
