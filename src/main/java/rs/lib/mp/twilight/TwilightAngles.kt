/*
 * Fills a table that maps event ids to the sines of fixed angles given in degrees, building it on
 * the first getAngle call and only reading it afterwards.
 */
package rs.lib.mp.twilight

import kotlin.math.sin

object TwilightAngles {
    private var initialized = false
    private val angles = HashMap<String, Double>()

    // Angles in degrees, stored as their sines
    private fun loadAngles() {
        val anglesInDeg: HashMap<String, Double> = HashMap()
        anglesInDeg["sunRiseSet"] = -0.8333333333333334
        anglesInDeg["moonRiseSet"] = 0.13333333333333333
        anglesInDeg["civilianTwilight"] = -6.0
        anglesInDeg["nauticalTwilight"] = -12.0
        anglesInDeg["humanDark"] = 2.0
        anglesInDeg["astronomicalTwilight"] = -18.0

        // Each degree value goes through AngleConverter before its sine is stored.
        for (eventId in anglesInDeg.keys) {
            val angleInDeg = anglesInDeg[eventId]!!
            val angleInRad = AngleConverter.convert(angleInDeg)
            angles.put(eventId, sin(angleInRad))
        }
    }

    @JvmStatic
    fun getAngle(eventId: String): Double {
        // initialized is set only after loadAngles returns, so later calls skip the rebuild.
        if (!initialized) {
            loadAngles()
            initialized = true
        }

        val angle: Double? = angles.get(eventId)
        // An unknown event id throws instead of returning a default.
        if (angle == null) {
            throw RuntimeException("value is null, eventId=" + eventId)
        }
        return angle
    }
}
