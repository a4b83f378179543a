/*
 * Keeps the item weights in a parallel array, so the index from RandomUtil.weightedIndex points
 * into items.
 */
package engine.lib.random

import rs.lib.util.RandomUtil

/**
 * Items with weights; pick gives one with the chance of its weight among all.
 */
class WeightedList<T>(private val items: Array<Pair<Float, T>>) {
	private val weights = FloatArray(items.size) { items[it].first }

	fun pick(): T = items[RandomUtil.weightedIndex(weights)].second
}
