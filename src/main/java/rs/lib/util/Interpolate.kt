/*
 * Top-level shortcuts to MathUtil's clamped linear map.
 */
package rs.lib.util

/**
 * Maps value from [a0, a1] to [b0, b1] linearly, clamped to the ends.
 */
fun interpolate(value: Float, a0: Float, a1: Float, b0: Float, b1: Float): Float = MathUtil.interpolate(value, a0, a1, b0, b1)

/**
 * low up to the end of the first range [a0, a1], then linear from low at b0 to high at b1 over the
 * second range, high above it.
 */
fun mapTwoRanges(value: Float, a0: Float, a1: Float, b0: Float, b1: Float, low: Float, high: Float): Float {
	// Above a1, the clamp in map keeps values before b0 at low. With a1 = 10, b0 = 12 and b1 = 20,
	// 11 gives low and 16 gives halfway.
	if (value <= a1) return low
	return MathUtil.map(value, b0, b1, low, high)
}
