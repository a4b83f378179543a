/*
 * Normalizes location ids so one geonames place always has a single spelling, and takes out its
 * number.
 */
package yo.lib.model.location

/** Location ids: geonames ids are kept as "gn:NUMBER". */
object LocationUtil {
    private const val GN = "gn:"

    /** "123", "gn 123" and "gn:123" all become "gn:123"; other ids stay as they are. */
    @JvmStatic
    fun normalizeId(id: String?): String? {
        if (id == null) return null
        // Trimmed first, so " gn 42 " gives "gn:42".
        val s = id.trim()
        if (s.startsWith(GN)) return s
        if (s.startsWith("gn ")) return GN + s.substring(3)
        if (s.isNotEmpty() && s.all { it.isDigit() }) return GN + s
        return s
    }

    @JvmStatic
    fun normalizeIdNotNull(id: String?): String {
        return normalizeId(id) ?: throw IllegalArgumentException("location id is null")
    }

    /**
     * Removes only a leading "gn:"; "#home" stays as it is.
     */
    @JvmStatic
    fun stripGn(id: String): String = if (id.startsWith(GN)) id.substring(GN.length) else id

    /** The number of a geonames id, or 0 when the id has none. */
    @JvmStatic
    fun getLong(id: String?): Long {
        val s = normalizeId(id) ?: return 0
        // "gn:42" gives 42; "#home" or "gn:x" have no number and give 0.
        return stripGn(s).toLongOrNull() ?: 0
    }
}
