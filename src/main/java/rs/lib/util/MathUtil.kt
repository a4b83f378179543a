/*
 * Float helpers for clamped linear and eased mapping, trapezoid ramps, tolerant comparison, random
 * numbers and angle tests. Many of the other members are aliases that call map, isEqual or
 * randomBetween.
 */
package rs.lib.util

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos

object MathUtil {

	private const val EPSILON = 1e-6f

	/**
	 * Maps value from [a0, a1] to [b0, b1] linearly, clamped to the ends.
	 */
	@JvmStatic
	fun map(value: Float, a0: Float, a1: Float, b0: Float, b1: Float): Float {
		// An empty source range jumps from b0 to b1 at a0 instead of dividing by zero.
		if (a0 == a1) return if (value < a0) b0 else b1
		// A reversed range works too. map(5, 0, 10, 100, 200) gives t = 0.5 and so 150, while 15
		// clamps to 200.
		var t = (value - a0) / (a1 - a0)
		t = t.coerceIn(0f, 1f)
		return b0 + t * (b1 - b0)
	}

	@JvmStatic
	fun interpolate(value: Float, a0: Float, a1: Float, b0: Float, b1: Float): Float = map(value, a0, a1, b0, b1)

	/**
	 * Like map, with a smooth start and end (cosine ease).
	 */
	@JvmStatic
	fun mapCurve(value: Float, a0: Float, a1: Float, b0: Float, b1: Float): Float {
		val t = map(value, a0, a1, 0f, 1f)
		// t = 0, 0.25, 0.5 and 1 ease to 0, about 0.146, 0.5 and 1.
		val eased = ((1 - cos(PI * t)) / 2).toFloat()
		return b0 + eased * (b1 - b0)
	}

	/**
	 * low below a and above d, high from b to c, linear on the slopes.
	 */
	@JvmStatic
	fun trapezoid(value: Float, a: Float, b: Float, c: Float, d: Float, low: Float, high: Float): Float {
		// With a, b, c, d = 0, 2, 4, 6: 1 and 5 give halfway, 3 gives high, and 0 and 6 give low.
		if (value <= a || value >= d) return low
		if (value < b) return map(value, a, b, low, high)
		if (value <= c) return high
		return map(value, c, d, high, low)
	}

	@JvmStatic
	fun isEqual(a: Float, b: Float): Boolean = abs(a - b) < EPSILON

	/**
	 * equal and compare run the same 1e-6 test as isEqual.
	 */
	@JvmStatic
	fun equal(a: Float, b: Float): Boolean = isEqual(a, b)

	@JvmStatic
	fun compare(a: Float, b: Float): Boolean = isEqual(a, b)

	/**
	 * Uniform in [min, max), since Math.random() never returns 1.
	 */
	@JvmStatic
	fun randomBetween(min: Float, max: Float): Float = min + Math.random().toFloat() * (max - min)

	@JvmStatic
	fun randomFloat(min: Float, max: Float): Float = randomBetween(min, max)

	/**
	 * Both ends included.
	 */
	@JvmStatic
	fun randomInt(min: Int, max: Int): Int = min + (Math.random() * (max - min + 1)).toInt()

	/**
	 * Whether turning from angle a to angle b (radians), clockwise or not, passes target.
	 */
	@JvmStatic
	fun isAngleCrossed(a: Float, b: Float, target: Float, ccw: Boolean): Boolean {
		// step is how far the turn goes and toTarget is how far away the target lies, both
		// measured in [0, 2π) in the turn's direction. With a = 0, b = 1, target = 0.5 and ccw
		// false, 0.5 <= 1 gives true. A target equal to a always counts as crossed.
		val step = if (ccw) normalize(a - b) else normalize(b - a)
		val toTarget = if (ccw) normalize(a - target) else normalize(target - a)
		return toTarget <= step
	}

	private fun normalize(angle: Float): Float {
		val full = (2 * PI).toFloat()
		// Kotlin's % keeps the sign of the dividend, so a negative angle needs one full turn
		// added: -1 becomes about 5.28.
		var r = angle % full
		if (r < 0) r += full
		return r
	}

	/** +1 for an actor state that faces right (2 or 3), -1 otherwise, as TweenedDisplayObject.direction. */
	@JvmStatic
	fun directionSign(state: Int): Int = if (state == 2 || state == 3) 1 else -1
}
