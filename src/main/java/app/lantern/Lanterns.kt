/*
 * Builds count Lantern children and keeps one smoothed wind speed that all of them share. The
 * speed is computed at attach, and a wind-model listener is registered then and removed at detach.
 * Each wind change recomputes the speed and refreshes every Lantern child, which reads windSpeed
 * back to set its sway.
 */
package app.lantern

import rs.lib.gl.swing.SwingUtil.computeAngle as smooth
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import app.appdata.DynamicWindModel
import yo.lib.gl.stage.landscape.LandscapePart
import kotlin.math.abs

class Lanterns(count: Int, widthMeters: Float, private val windModel: DynamicWindModel) : LandscapePart() {
    private val myWindListener: EventListener<*>
    var windSpeed = 0f
        private set

    fun getLantern(index: Int): Lantern {
        return this.myChildren[index] as Lantern
    }

    /**
     * The wind is clamped to the range -8 to 8 before being passed to computeAngle with 3. For
     * example, 12 becomes 8 and -20 becomes -8.
     */
    private fun getSmoothWind(): Float {
        var wind = windModel.speed
        if (abs(wind) > 8) {
            wind = if (wind > 0) 8f else -8f
        }

        return smooth(wind, 3f)
    }

    override fun doAttach() {
        // The speed is set here because the listener only fires on later changes.
        this.windSpeed = this.getSmoothWind()
        windModel.windChanged.add(myWindListener)
    }

    override fun doDetach() {
        windModel.windChanged.remove(myWindListener)
    }

    init {
        transformDeltaX(widthMeters)
        // Names are 1-based, lantern1 to lanterncount, and a count of 0 adds no children.
        for (i in 1..count) {
            val path = "lantern$i"
            addChild(Lantern(widthMeters, path))
        }

        myWindListener = object : EventListener<Event> {
            override fun onEvent(e: Event?) {
                this@Lanterns.windSpeed = this@Lanterns.getSmoothWind()
                val size = myChildren.size
                for (i in 0 until size) {
                    val lantern: LandscapePart = myChildren[i]
                    // Children that are not a Lantern are skipped.
                    if (lantern is Lantern) {
                        lantern.refresh()
                    }
                }
            }
        }
    }
}
