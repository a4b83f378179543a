package yo.app.ui.controller

import rs.lib.gl.control.LayoutBox

/** The view centred at the top of the screen's content. */
class TopCenterController {
    val view = LayoutBox()

    /** Centres the view on [centerX], its top at [top]. */
    fun place(centerX: Int, top: Float) {
        view.validate()
        view.x = centerX - view.width / 2f
        view.y = top
    }
}
