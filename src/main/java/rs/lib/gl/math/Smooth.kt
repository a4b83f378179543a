package rs.lib.gl.math

import kotlin.math.tanh

/**
 * Eases a value into [-limit, limit]: near zero it is kept, towards the limit it flattens out.
 */
fun smooth(value: Float, limit: Float): Float = limit * tanh(value / limit)
