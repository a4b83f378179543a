/*
 * Holds one flag for a landscape view transform under way. begin and end set it, and the signal
 * fires only when the flag actually flips, so repeated begins dispatch once. cancel does nothing
 * when no transform runs; otherwise it animates to a copy of the default transform, when there is
 * one, and then ends in every case.
 */
package app.forecast.ui

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import yo.lib.gl.stage.landscape.ViewTransform

/**
 * The user's transform of the landscape view (a pan or zoom under way): [onTransformingChange]
 * tells when it begins and ends; [cancel] ends it and takes the view back to its default.
 */
class TransformController(private val screen: StageScreen) {
    @JvmField
    val onTransformingChange = Signal<Event>()
    var isTransforming = false
        private set

    fun begin() {
        setTransforming(true)
    }

    fun end() {
        setTransforming(false)
    }

    fun cancel() {
        if (!isTransforming) return
        val view = screen.yostage.landscape?.landscapeView
        val default = view?.defaultTransform
        if (default != null) {
            view.animateTo(ViewTransform(default), 1 / 400f)
        }
        end()
    }

    private fun setTransforming(value: Boolean) {
        if (isTransforming == value) return
        isTransforming = value
        onTransformingChange.dispatch(Event("change"))
    }
}
