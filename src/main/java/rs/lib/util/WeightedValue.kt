package rs.lib.util

/**
 * A weight and the factory of what a pick by weight gives.
 */
class WeightedValue(@JvmField val weight: Float, @JvmField val factory: () -> Any?)
