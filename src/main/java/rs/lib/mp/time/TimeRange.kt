/*
 * A mutable pair of times; nothing checks that start comes before end.
 */
package rs.lib.mp.time

/**
 * A span of time from start to end (ms).
 */
class TimeRange(@JvmField var start: Long, @JvmField var end: Long) {
	override fun toString(): String = "[$start, $end]"
}
