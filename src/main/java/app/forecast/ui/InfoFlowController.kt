/*
 * Tracks whether the info messages may show (only in view mode 0, and only refreshed when update
 * runs) and places their view to the right of the time indicator at a given top; dispose detaches
 * the view and drops it.
 */
package app.forecast.ui

import app.main.App

/**
 * The flow of the screen's info messages: they show only in the screen's normal view mode.
 */
class InfoFlowController(val app: App) {
    /** The screen's controller (the tablet screen makes it so). */
    constructor(screen: StageScreen) : this(screen.app)

    /** The view of the messages, on the hud while there is one. */
    @JvmField
    var infoFlow: rs.lib.gl.view.RsControl? = null

    var isEnabled = true
        private set

    fun update() {
        isEnabled = app.view.screen.viewMode == 0
    }

    /** Puts the messages at [top], beside the screen's left column (the time indicator). */
    fun layout(top: Float) {
        val view = infoFlow ?: return
        val screen = app.view.screen
        val left = screen.timeIndicatorController.requestView()
        view.validate()
        // The gap after the indicator is the zoom factor: an indicator at x 10 with width 80 and
        // zoom factor 2 puts the view at x 92.
        view.x = left.x + left.width + screen.zoomFactor
        view.y = top
    }

    fun dispose() {
        infoFlow?.let { it.parent?.removeChild(it) }
        infoFlow = null
    }
}
