/*
 * Holds the forecast intervals, provider and weather link copied from the last cache record, and
 * answers lookups over them: which interval holds a gmt time, which gmt range the forecast covers,
 * and how many local days it reaches. getLongTermGmtRange takes the first interval's start and the
 * last one's end, so it relies on the list being in time order.
 */
package yo.lib.model.location.weather

import rs.lib.mp.time.TimeRange
import rs.lib.mp.time.TimeUtil
import yo.lib.model.location.Location
import yo.lib.model.weather.cache.ForecastWeatherRecord
import yo.lib.model.weather.model.part.WeatherLink

/** A location's forecast: a chain of intervals, as last read from the weather cache. */
class ForecastWeather(private val location: Location) {
    private var intervals: List<WeatherInterval> = emptyList()
    private var lastResponseProviderId: String? = null
    private var link: WeatherLink? = null

    fun have(): Boolean = intervals.isNotEmpty()

    fun getForecastIntervals(): List<WeatherInterval> = intervals

    fun getLastResponseProviderId(): String? = lastResponseProviderId

    fun getWeatherLink(): WeatherLink? = link

    /** The index of the interval holding the gmt time, -1 outside the forecast. */
    fun findForecastPointIndexForGmt(gmt: Long): Int = intervals.indexOfFirst { gmt >= it.start && gmt < it.end }

    /** The interval holding the gmt time, null outside the forecast. */
    fun findForecastIntervalForGmt(gmt: Long): WeatherInterval? = intervals.getOrNull(findForecastPointIndexForGmt(gmt))

    /** The gmt range the forecast covers, null without a forecast. */
    fun getLongTermGmtRange(): TimeRange? {
        if (intervals.isEmpty()) return null
        return TimeRange(intervals[0].start, intervals[intervals.size - 1].end)
    }

    /** The start of today at the location (local ms), the day the forecast's days count from. */
    fun createTodayDate(): Long = TimeUtil.trimToDay(TimeUtil.localNow(location.info?.timeZone ?: 0f))

    /** The number of local days at the location the forecast reaches, today included. */
    fun findForecastDayCount(): Int {
        val range = getLongTermGmtRange() ?: return 0
        val offset = TimeUtil.getTimeZoneOffset(location.info?.timeZone ?: 0f)
        val today = createTodayDate()
        // range.end is exclusive, so one millisecond is taken off before moving it to local time
        // and trimming to its day. Example: today is local day D and the forecast ends at local
        // midnight of D+3. The last covered day is then D+2, giving a count of 3.
        val last = TimeUtil.trimToDay(range.end - 1 + offset)
        // A forecast that ended before today gives 0.
        return if (last < today) 0 else ((last - today) / TimeUtil.DAY).toInt() + 1
    }

    internal fun setRecord(record: ForecastWeatherRecord?) {
        if (record == null) {
            intervals = emptyList()
            lastResponseProviderId = null
            link = null
            return
        }
        // The record's list is copied, so later changes to that list don't reach this object.
        intervals = ArrayList(record.intervals)
        lastResponseProviderId = record.sourceProviderId ?: record.providerId
        link = record.link
    }
}
