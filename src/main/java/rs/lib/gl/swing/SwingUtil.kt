/*
 * Maps wind to lean as limit * tanh(wind / limit): limit 30 gives 9.65 for wind 10 and 28.9 for
 * wind 60.
 */
package rs.lib.gl.swing

import kotlin.math.tanh

object SwingUtil {
    /**
     * The lean (degrees) of a hanging thing in a wind: follows the wind near calm and flattens out
     * towards [limit] in a strong wind.
     */
    @JvmStatic
    fun computeAngle(wind: Float, limit: Float): Float = limit * tanh(wind / limit)
}
