/*
 * Picks one item per choose call by handing the weights, in list order, to
 * RandomUtil.weightedIndex.
 */
package lib.core.random

import rs.lib.util.RandomUtil

/**
 * A value picked at random, each with the chance of its weight among all weights.
 */
class WeightedChoice<T>(private val items: List<Pair<Float, T>>) {
    constructor(vararg items: Pair<Float, T>) : this(items.toList())

    fun choose(): T {
        val weights = FloatArray(items.size) { items[it].first }
        // A negative index from weightedIndex picks the first item.
        return items[RandomUtil.weightedIndex(weights).coerceAtLeast(0)].second
    }
}
