package rs.lib.util

/**
 * Maps value from [a0, a1] to [b0, b1] linearly, clamped to the ends.
 */
fun interpolate(value: Float, a0: Float, a1: Float, b0: Float, b1: Float): Float = MathUtil.interpolate(value, a0, a1, b0, b1)
