/*
 * Moves the hud by its y alone. close sets y to minus its current height and open sets y back to
 * 0, each guarded by isOpen so repeated calls do nothing; compact mode and the no-connection case
 * only route to these two. The top padding invalidates the panel only when its value changes.
 */
package app.forecast.ui

import rs.lib.gl.view.RsControl
import rs.lib.gl.view.WeatherSource

/**
 * The screen's hud: a panel of controls that slides up out of view and back, below a top padding.
 */
class VerticalSlidePanel() : RsControl() {
    /** The hud of [screen] (the tablet screen makes it so). */
    constructor(screen: StageScreen) : this()

    /** How a swipe on the hud acts: 0 keeps the moment live, 1 lets the swipe move it. */
    val swipeController = SwipeController()
    private val weatherSource = WeatherSource()
    var topPadding = 0
        private set
    var isOpen = true
        private set

    fun setTopPadding(value: Int) {
        if (topPadding == value) return
        topPadding = value
        invalidate()
    }

    /** Whether the hud takes touches. */
    override fun setEnabled(value: Boolean) {
        setTouchEnabled(value)
    }

    /**
     * While closed this is 0 (-height + height), so the bottom edge sits at the top of the screen.
     */
    fun getBottom(): Float = y + height

    fun getWeatherSource(): WeatherSource = weatherSource

    /** Slides the hud up out of view. */
    fun close() {
        if (!isOpen) return
        isOpen = false
        y = -height
    }

    fun open() {
        if (isOpen) return
        isOpen = true
        y = 0f
    }

    /** The weather could not load for want of a connection: the hud comes back to say so. */
    fun showNoConnection() {
        open()
    }

    class SwipeController {
        /**
         * Starts at 0, so swipes leave the moment live until mode 1 is set.
         */
        var mode = 0
            private set

        fun setMode(value: Int) {
            mode = value
        }
    }

    /** The top of the hud's content, below the screen's top bars (its top padding). */
    fun setContentTop(value: Float) {
        // The value is truncated, not rounded: 24.9 gives a padding of 24.
        setTopPadding(value.toInt())
    }

    /** In compact mode the hud is slid up out of view, leaving the landscape. */
    fun setCompactMode(value: Boolean) {
        if (value) close() else open()
    }
}
