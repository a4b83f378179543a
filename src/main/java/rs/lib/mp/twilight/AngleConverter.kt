/*
 * Converts degrees to radians; 180 gives pi.
 */
package rs.lib.mp.twilight

object AngleConverter {
    @JvmStatic
    fun convert(degrees: Double): Double = Math.toRadians(degrees)
}
