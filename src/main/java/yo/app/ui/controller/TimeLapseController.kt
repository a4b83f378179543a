package yo.app.ui.controller

/**
 * The screen's time-lapse playback of the moment through the forecast; the screen's buttons stop
 * it and wait for it.
 */
class TimeLapseController(val screen: AppScreen) {
    var isActive = false
        private set

    fun stop() {
        if (!isActive) return
        isActive = false
        screen.app.model.momentModel.moment.reset()
    }
}
