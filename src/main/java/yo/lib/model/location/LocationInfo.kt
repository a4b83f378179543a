/*
 * Wraps the server's record of one place together with the user's landscape choice, and derives
 * display text, the season, calendar rules and country rules from it. Most properties read
 * straight through serverInfo, so they follow it as soon as it is read again. A change of the
 * choice goes into a pending LocationDelta. apply() sends it on this info's onChange and then
 * through LocationInfoCollection, whose onChange is what Location instances follow.
 */
package yo.lib.model.location

import rs.lib.mp.event.DataEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtils
import rs.lib.mp.thread.ThreadController
import rs.lib.mp.time.TimeUtil

/**
 * What is known of a location: its server info (name, place, time zone, seasons, providers) and
 * the user's landscape choice. Changes are collected in a delta and announced on apply().
 */
class LocationInfo(val serverInfo: ServerLocationInfo) {
    @JvmField
    val onChange = Signal<Event>()

    /**
     * The user's own choice; null means none, and the getters then fall back to the server's
     * value.
     */
    private var chosenLandscapeId: String? = null

    /** The landscape the user chose for the location, null for the server's default. */
    var landscapeId: String?
        get() = chosenLandscapeId ?: serverInfo.landscapeId
        set(value) {
            // Setting the same value records nothing; a new value only marks the delta, and
            // listeners hear of it on apply().
            if (chosenLandscapeId == value) return
            chosenLandscapeId = value
            requestDelta().info = true
        }

    private var delta: LocationDelta? = null

    /**
     * Normalized on each read, so a server id "123" reads as "gn:123"; a missing server id throws.
     */
    val id: String
        get() = LocationUtil.normalizeIdNotNull(serverInfo.id ?: throw IllegalStateException("id is null"))

    val name: String
        get() = serverInfo.name

    /** The name with the region and country after it: the server's path ("Name, Region, Country"), or the name when the path lacks it. */
    fun formatTitleWithSubtitle(): String {
        val path = serverInfo.path
        // With name "Oslo": the path "Oslo, Norway" is returned as it is, "" gives "Oslo", and
        // "Norway" gives "Oslo, Norway".
        return if (path.startsWith(name)) path else if (path.isEmpty()) name else "$name, $path"
    }

    /** The title line of the location: its name. */
    fun formatTitle(): String? = name

    /** The line under the title: the server's path after the name (region, country), null when there is none. */
    fun formatSubtitle(): String? {
        val path = serverInfo.path
        // Drops a leading name and the commas and spaces after it: "Oslo, Norway" gives "Norway",
        // and a path of just "Oslo" leaves "", so the result is null.
        val rest = (if (path.startsWith(name)) path.substring(name.length) else path).trimStart(',', ' ')
        return rest.ifEmpty { null }
    }

    /** The station the location's current weather comes from, as the server gives it. */
    val stationInfo: StationInfo?
        get() = serverInfo.stationInfo

    val timeZone: Float
        get() = serverInfo.timeZone

    val earthPosition
        get() = serverInfo.earthPosition

    /** The season at the location now, by its season map and local date. */
    val seasonId: String?
        get() {
            val map = serverInfo.seasonMap ?: return null
            // The date is the place's local one, from its time zone; the +1 turns getMonth's
            // result into the 1-12 month that getSeasonId takes.
            val local = TimeUtil.localNow(serverInfo.timeZone)
            return map.getSeasonId(TimeUtil.getMonth(local) + 1, TimeUtil.getDayOfMonth(local))
        }

    /**
     * The landscape to show: the user's choice (may be "#global" or "#random"), else the server's
     * landscape as a url (or the airport landscape), else null.
     */
    fun findLandscapeId(): String? = chosenLandscapeId ?: serverInfo.findLandscapeId()

    fun findCountryCode(): String? = serverInfo.countryCode

    /** In a country of the Commonwealth of Independent States. */
    fun isCis(): Boolean = serverInfo.countryCode?.uppercase() in CIS_COUNTRIES

    /**
     * Whether the local day of [localTime] is the notable date [code]: 1 is Halloween (31 October),
     * 2 is Valentine's Day (14 February), 4 is Easter Sunday (the egg hunt's and the bunny's day, Gregorian).
     * The other codes name no date in the code and read false.
     */
    fun isNotableDate(localTime: Long, code: Int): Boolean {
        val month = TimeUtil.getMonth(localTime) + 1
        val day = TimeUtil.getDayOfMonth(localTime)
        return when (code) {
            1 -> month == 10 && day == 31
            2 -> month == 2 && day == 14
            4 -> {
                // Reading localTime on a GMT calendar takes its fields as they stand, with no
                // further offset added.
                val y = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT")).apply { timeInMillis = localTime }.get(java.util.Calendar.YEAR)
                // Easter is computed from the year alone. For 2024: a=10, b=20, h=4, l=5, and
                // n=123, so the month is 123/31=3 and the day is 123%31+1=31, which is March 31.
                val a = y % 19
                val b = y / 100
                val h = (19 * a + b - b / 4 - (b - (b + 8) / 25 + 1) / 3 + 15) % 30
                val l = (32 + 2 * (b % 4) + 2 * (y % 100 / 4) - h - y % 100 % 4) % 7
                val n = h + l - 7 * ((a + 11 * h + 22 * l) / 451) + 114
                month == n / 31 && day == n % 31 + 1
            }
            else -> false
        }
    }

    /**
     * Creates the pending delta on first use; every change until apply() shares it.
     */
    fun requestDelta(): LocationDelta {
        var d = delta
        if (d == null) {
            d = LocationDelta()
            delta = d
        }
        return d
    }

    /** Announces the collected changes, once, to the info's listeners and the collection. */
    fun apply() {
        val d = delta ?: return
        // Cleared before the dispatches, so changes that listeners make form the next delta.
        delta = null
        onChange.dispatch(DataEvent("change", d))
        // The collection sends the change again, with this info rather than the delta as the data;
        // Location listens there.
        LocationInfoCollection.geti().onInfoChange(this, d)
    }

    override fun toString(): String = "[LocationInfo] id=" + serverInfo.id

    companion object {
        /**
         * Upper-case codes; isCis upper-cases the country code before the lookup, and a missing
         * code is never a member.
         */
        private val CIS_COUNTRIES = setOf("AM", "AZ", "BY", "KZ", "KG", "MD", "RU", "TJ", "TM", "UZ")
    }

    /** Whether the location is in Ukraine. */
    fun isUkraine(): Boolean = serverInfo.countryCode?.uppercase() == "UA"

    /** The side of the road traffic keeps to: 1 left (by country), 2 right. */
    fun getTrafficSide(): Int = if (serverInfo.countryCode?.uppercase() in LEFT_HAND_TRAFFIC) 1 else 2

    /**
     * Reads a stored location, { landscape: "...", server: { id, name, path, ... } }: the server
     * node into the server info, the landscape as the user's choice.
     */
    fun readJson(jo: JsonObject) {
        // A stored location without its server node cannot be read, and this throws before
        // anything has changed.
        val server = JsonUtils.getObjectByPath(jo, "server") ?: throw IllegalStateException("server node missing")
        serverInfo.readJson(server)
        // Set directly, not through landscapeId, so reading records no delta and announces
        // nothing.
        chosenLandscapeId = JsonUtils.getString(jo, "landscape")
    }

    fun setThreadController(threadController: ThreadController) {
        // Only the server info holds a thread controller; this call passes it on.
        serverInfo.setThreadController(threadController)
    }

    /**
     * Whether the day of the [local] time is a day off of the week where the location is: Friday and
     * Saturday in the countries that rest then, Friday alone in Iran, else Saturday and Sunday.
     */
    fun isWeekend(local: Long): Boolean {
        // Compared with Calendar's day constants, so getDayOfWeek has to use Calendar's numbering.
        val day = TimeUtil.getDayOfWeek(local)
        val country = serverInfo.countryCode?.uppercase()
        // Iran is matched before the set is checked; an unknown or missing country gets Saturday
        // and Sunday.
        return when (country) {
            "IR" -> day == java.util.Calendar.FRIDAY
            in FRIDAY_SATURDAY_WEEKEND -> day == java.util.Calendar.FRIDAY || day == java.util.Calendar.SATURDAY
            else -> day == java.util.Calendar.SATURDAY || day == java.util.Calendar.SUNDAY
        }
    }
}

/**
 * Upper-case codes of the countries where traffic keeps left; for any other or missing code,
 * getTrafficSide gives 2.
 */
private val LEFT_HAND_TRAFFIC = setOf(
    "AG", "AI", "AU", "BB", "BD", "BM", "BN", "BS", "BT", "BW", "CY", "DM", "FJ", "FK", "GB", "GD", "GG", "GY",
    "HK", "ID", "IE", "IM", "IN", "JE", "JM", "JP", "KE", "KI", "KN", "KY", "LC", "LK", "LS", "MO", "MT", "MU",
    "MV", "MW", "MY", "MZ", "NA", "NP", "NR", "NZ", "PG", "PK", "SB", "SC", "SG", "SR", "SZ", "TC", "TH", "TL",
    "TO", "TT", "TV", "TZ", "UG", "VC", "VG", "VI", "WS", "ZA", "ZM", "ZW"
)

/**
 * Upper-case codes of the countries whose weekend is Friday and Saturday; Iran is handled on its
 * own in isWeekend.
 */
private val FRIDAY_SATURDAY_WEEKEND = setOf(
    "BD", "BH", "DZ", "EG", "IL", "IQ", "JO", "KW", "LY", "OM", "QA", "SA", "SD", "SY", "YE"
)
