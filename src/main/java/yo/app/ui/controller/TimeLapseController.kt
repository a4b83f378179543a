/*
 * Tracks whether the time lapse plays. stop() clears that flag and sends the host app's moment
 * back to live time.
 */
package yo.app.ui.controller

/**
 * The screen's time-lapse playback of the moment through the forecast; the screen's buttons stop
 * it and wait for it.
 */
class TimeLapseController(val screen: AppScreen) {
    var isActive = false
        private set

    /** Ends the playback and any time travel: the moment goes back to live time. */
    fun stop() {
        isActive = false
        screen.app.model.momentModel.moment.goLive()
    }
}
