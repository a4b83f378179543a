/*
 * Keeps the box at least minHeight tall. setMinHeight invalidates only on a real change, and
 * onValidate raises a NaN or shorter height to minHeight.
 */
package yo.app.ui.controller

import rs.lib.gl.control.LayoutBox

/** The entry pinned at the screen's bottom, at least [minHeight] high. */
class SpriteEntry : LayoutBox() {
    var minHeight = 0f
        private set

    fun setMinHeight(value: Float) {
        if (minHeight == value) return
        minHeight = value
        invalidate()
    }

    override fun onValidate() {
        if (height.isNaN() || height < minHeight) {
            setSize(width, minHeight)
        }
    }
}
