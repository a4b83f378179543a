/*
 * Compares azimuth only: 90 gives true, while 270 and exactly 180 give false.
 */
package rs.lib.mp.astro

import rs.lib.mp.twilight.AstroPosition

object AstroUtil {
    /** The sun climbs while it is in the eastern half of the sky (azimuth under 180). */
    @JvmStatic
    fun isRising(position: AstroPosition): Boolean = position.azimuth < 180.0
}
