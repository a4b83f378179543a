/*
 * Holds the reserved height in whole pixels. Setting an equal value does nothing; a new value
 * invalidates the box.
 */
package yo.app.ui.controller

import rs.lib.gl.control.LayoutBox

/** The landscape's controls on the screen, under the hud, in the height reserved for them. */
class StageHud : LayoutBox() {
    var reservedHeight = 0
        private set

    fun setReservedHeight(value: Int) {
        if (reservedHeight == value) return
        reservedHeight = value
        invalidate()
    }
}
