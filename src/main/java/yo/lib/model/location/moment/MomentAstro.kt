/*
 * Computes the sun and moon for the model's moment and location into the one sunMoonState the
 * model reads, for example for isNight. MomentModel calls update() whenever it recomputes. While
 * live tracking is on, each timer tick calls MomentModel.onLiveTick, but only for a live moment.
 */
package yo.lib.model.location.moment

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.time.Timer
import rs.lib.mp.twilight.SunMoonState

/** The sun and the moon at the model's moment and location. */
class MomentAstro(private val model: MomentModel) {
    @JvmField
    val sunMoonState = SunMoonState()
    private var timer: Timer? = null

    private val onTick = EventListener<Event> {
        if (model.moment.isLive) {
            model.onLiveTick()
        }
    }

    /** While on, a live moment's sun and moon move on each minute. */
    fun setLiveTracking(value: Boolean) {
        // The timer's presence is the on/off state, so repeating the current value neither starts
        // a second timer nor disposes twice.
        if (value == (timer != null)) return
        if (value) {
            val t = Timer(LIVE_TRACKING_DELAY)
            t.onTick.add(onTick)
            t.start()
            timer = t
        } else {
            timer?.dispose()
            timer = null
        }
    }

    fun isLiveTracking(): Boolean = timer != null

    internal fun update() {
        // Without location info nothing is computed and sunMoonState keeps its previous values.
        val info = model.location.info ?: return
        val computer = model.location.getSunMoonStateComputer()
        computer.setTime(model.moment.gmt)
        computer.compute(info.earthPosition, sunMoonState)
    }

    fun dispose() {
        setLiveTracking(false)
    }

    companion object {
        private const val LIVE_TRACKING_DELAY = 60 * 1000L
    }
}
