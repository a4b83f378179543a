/*
 * Gives the tablet layout. isWide reads the "wide" key of the "ui" node from the read tree on
 * every access and defaults to true; panel checks pass straight to UiOptions.isVisible.
 */
package yo.host.settings.prefs

import lib.core.json.JsonHelper
import yo.host.settings.options.UiOptions
import yo.lib.model.repository.Options

/**
 * The tablet layout: wide or narrow, and which panels show (the same switches as UiOptions).
 */
object LayoutSettings {
    val isWide: Boolean
        get() = JsonHelper.getBoolean(JsonHelper.getJsonObject(Options.getRead().json, "ui"), "wide", true)

    fun isPanelEnabled(panelId: String): Boolean = UiOptions.isVisible(panelId)
}
