/*
 * Parses the text once into two parallel lists, the start keys and the season ids, and looks up a
 * date by scanning them.
 */
package yo.lib.model.location.climate

/**
 * The seasons of a place through the year, from a text such as
 * "03.10 spring/06.01 summer/10.01 autumn/11.05 winter" (or "03.10:spring/...", as the server
 * writes it): each season starts on its month.day and lasts until the next one; the last one runs
 * over the new year.
 */
class SeasonMap(private val text: String) {
    private val starts = ArrayList<Int>()
    private val seasons = ArrayList<String>()

    init {
        for (part in text.split("/")) {
            // An item splits on a space or a colon; an empty item, such as one after a trailing
            // "/", has only one part and throws.
            val p = part.trim().split(" ", ":")
            if (p.size != 2) throw IllegalArgumentException("season map item unexpected, \"$part\"")
            val md = p[0].split(".")
            // month*100+day, so "03.10" is 310 and the keys order like dates; a start without a
            // dot, or one that is not a number, throws.
            starts.add(md[0].toInt() * 100 + md[1].toInt())
            seasons.add(p[1])
        }
    }

    /** The season on the given month (1-12) and day of month. */
    fun getSeasonId(month: Int, day: Int): String {
        val key = month * 100 + day
        // Before the first start the last season still holds, carried over the new year; parsing
        // guarantees the list is not empty.
        var result = seasons[seasons.size - 1]
        for (i in starts.indices) {
            // The last start not after the date wins, so the items must be in date order. 15 Feb
            // is 215 and no start is at or before it, so it is "winter"; 4 Jul is 704, past 601
            // but not 1001, so it is "summer".
            if (starts[i] <= key) result = seasons[i]
        }
        return result
    }

    /**
     * Parses the text again, so the copy gets lists of its own.
     */
    fun copy(): SeasonMap = SeasonMap(text)

    override fun toString(): String = text

    companion object {
        const val SEASON_SPRING = "spring"
        const val SEASON_SUMMER = "summer"
        const val SEASON_AUTUMN = "autumn"
        const val SEASON_WINTER = "winter"
        const val SEASON_NAKED = "naked"

        @JvmField
        val SEASONS: List<String> = listOf(SEASON_SPRING, SEASON_SUMMER, SEASON_AUTUMN, SEASON_WINTER, SEASON_NAKED)
    }
}
