/*
 * Lays out the screen's bottom controls in one column. init() runs only once: it names the bar,
 * has the parent AppScreen add the controls, and invalidates. onValidate then stacks the visible
 * children top to bottom, with no gaps where children are hidden.
 */
package yo.app.ui.controller

import rs.lib.gl.control.LayoutBox
import rs.lib.gl.view.RsControl

/**
 * The bar at the bottom side of the screen; built once, when it is first attached: the screen's
 * bottom controls, one above the other, centred across the screen.
 */
class SideBar : LayoutBox() {
    var isInitialized = false
        private set

    fun init() {
        if (isInitialized) return
        isInitialized = true
        name = "sideBar"
        (parent as AppScreen).buildSideBar(this)
        invalidate()
    }

    override fun onValidate() {
        val screenWidth = (parent as? LayoutBox)?.width ?: 0f
        var y = 0f
        for (child in children) {
            if (!child.isVisible) continue
            val control = child as RsControl
            // Only the visibility slider is stretched to the screen width; every other control
            // keeps its own width.
            if (control is app.forecast.ui.VisibilitySlider) control.setWidth(screenWidth)
            control.validate()
            // Example: a 300-wide control on a 1080-wide parent gets x 390.
            control.x = (screenWidth - control.getWidth()) / 2f
            control.y = y
            y += control.getHeight()
        }
        setSize(screenWidth, y)
    }
}
