package yo.app.ui.controller

import rs.lib.gl.control.LayoutBox

/** The bar at the bottom side of the screen; built once, when it is first attached. */
class SideBar : LayoutBox() {
    var isInitialized = false
        private set

    fun init() {
        if (isInitialized) return
        isInitialized = true
        name = "sideBar"
        invalidate()
    }
}
