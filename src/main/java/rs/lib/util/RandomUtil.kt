/*
 * Random numbers and picks built on Math.random(): floats in [min, max), ints and longs with both
 * ends included, items of arrays and lists, and indexes chosen by weight. Most members are other
 * names for range, randomInt, randomItem or weightedIndex, so the behavior lives in those.
 */
package rs.lib.util

import lib.core.FloatRange

object RandomUtil {

	@JvmStatic
	fun random(): Float = Math.random().toFloat()

	/**
	 * Uniform from min to max.
	 */
	@JvmStatic
	fun range(min: Float, max: Float): Float = min + random() * (max - min)

	@JvmStatic
	fun between(min: Float, max: Float): Float = range(min, max)

	@JvmStatic
	fun randomBetween(min: Float, max: Float): Float = range(min, max)

	@JvmStatic
	fun randomFloat(min: Float, max: Float): Float = range(min, max)

	@JvmStatic
	fun nextFloat(min: Float, max: Float): Float = range(min, max)

	@JvmStatic
	fun randomRange(min: Float, max: Float): Float = range(min, max)

	/**
	 * Uniform from min to max, both included.
	 */
	@JvmStatic
	fun randomInt(min: Int, max: Int): Int = min + (Math.random() * (max - min + 1)).toInt()

	/**
	 * randomInt scales Math.random(), which lies in [0, 1), by the count max - min + 1 and
	 * truncates. randomInt(2, 4) scales by 3 and gives 2, 3 or 4.
	 */
	@JvmStatic
	fun nextInt(min: Int, max: Int): Int = randomInt(min, max)

	/**
	 * The same scheme for longs: randomLong(10, 12) gives 10, 11 or 12.
	 */
	@JvmStatic
	fun randomLong(min: Long, max: Long): Long = min + (Math.random() * (max - min + 1)).toLong()

	/**
	 * Uniform over [range.min, range.max).
	 */
	@JvmStatic
	fun random(range: FloatRange): Float = range(range.min, range.max)

	@JvmStatic
	fun inRange(range: FloatRange): Float = random(range)

	@JvmStatic
	fun nextInRange(range: FloatRange): Float = random(range)

	@JvmStatic
	fun randomInRange(range: FloatRange): Float = random(range)

	/**
	 * The float pick is truncated toward zero, so 2.9 becomes 2.
	 */
	@JvmStatic
	fun longInRange(range: FloatRange): Long = random(range).toLong()

	@JvmStatic
	fun randomIn(range: FloatRange): Long = random(range).toLong()

	/**
	 * An empty array gives randomInt(0, -1), which is 0, so items[0] throws. The same holds for
	 * every randomItem overload.
	 */
	@JvmStatic
	fun randomIndex(items: Array<*>): Int = randomInt(0, items.size - 1)

	@JvmStatic
	fun <T> randomItem(items: Array<T>): T = items[randomIndex(items)]

	@JvmStatic
	fun <T> randomItem(items: List<T>): T = items[randomInt(0, items.size - 1)]

	@JvmStatic
	fun randomItem(items: IntArray): Int = items[randomInt(0, items.size - 1)]

	@JvmStatic
	fun <T> pick(items: Array<T>): T = randomItem(items)

	@JvmStatic
	fun pick(items: IntArray): Int = randomItem(items)

	@JvmStatic
	fun <T> pickRandom(items: Array<T>): T = randomItem(items)

	@JvmStatic
	fun <T> pickRandom(items: List<T>): T = randomItem(items)

	@JvmStatic
	fun <T> randomElement(items: Array<T>): T = randomItem(items)

	@JvmStatic
	fun <T> randomElement(items: List<T>): T = randomItem(items)

	@JvmStatic
	fun pickInt(items: IntArray): Int = randomItem(items)

	@JvmStatic
	fun pickFrom(items: IntArray): Int = randomItem(items)

	@JvmStatic
	fun randomIntItem(items: IntArray): Int = randomItem(items)

	/**
	 * An index picked with the chance of its weight among all weights; -1 when all are 0.
	 */
	@JvmStatic
	fun weightedIndex(weights: FloatArray): Int {
		// Weights [1, 0, 3] sum to 4. If r = 2.5, subtracting gives 1.5, then 1.5, then -1.5, so
		// index 2 is picked.
		var sum = 0f
		for (w in weights) sum += w
		if (sum <= 0f) return -1
		var r = random() * sum
		for (i in weights.indices) {
			r -= weights[i]
			// Checking weights[i] > 0 means a slot with zero weight is never returned here.
			if (r < 0f && weights[i] > 0f) return i
		}
		// Float rounding can leave r at or above 0 after every subtraction; the last slot with a
		// positive weight then takes the pick.
		for (i in weights.indices.reversed()) {
			if (weights[i] > 0f) return i
		}
		return -1
	}

	@JvmStatic
	fun pickWeighted(weights: FloatArray): Int = weightedIndex(weights)

	/**
	 * One of the values picked by weight, made by its factory.
	 */
	@JvmStatic
	fun pickWeighted(values: List<WeightedValue>): Any? {
		// When every weight is zero, the index is -1 and the list lookup throws
		// IndexOutOfBoundsException.
		val weights = FloatArray(values.size) { values[it].weight }
		return values[weightedIndex(weights)].factory()
	}

	@JvmStatic
	fun randomElement(items: IntArray): Int = randomItem(items)

	@JvmStatic
	fun pick(range: FloatRange): Float = random(range)
}
