package app.forecast.ui

import app.main.App

/**
 * The flow of the screen's info messages: they show only in the screen's normal view mode.
 */
class InfoFlowController(val app: App) {
    var isEnabled = true
        private set

    fun update() {
        isEnabled = app.view.screen.viewMode == 0
    }
}
