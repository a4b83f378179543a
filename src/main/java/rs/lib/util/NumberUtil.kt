/*
 * Float equality within a 1e-5 tolerance: 1f and 1.000001f are equal, and NaN equals only NaN.
 */
package rs.lib.util

import kotlin.math.abs

object NumberUtil {
    private const val EPSILON = 1e-5f

    /** Equal within a small tolerance; two NaNs count as equal (both unset). */
    @JvmStatic
    fun isEqual(a: Float, b: Float): Boolean {
        if (a.isNaN() || b.isNaN()) return a.isNaN() && b.isNaN()
        return abs(a - b) < EPSILON
    }
}
