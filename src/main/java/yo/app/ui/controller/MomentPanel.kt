/*
 * Shows the host moment model's moment as text; each validation re-measures the text view and
 * gives the box exactly its size.
 */
package yo.app.ui.controller

import app.scene.indicator.MomentTextView
import rs.lib.gl.control.LayoutBox
import yo.host.Host

/** The time of the moment the screen shows, when it is not live. */
class MomentPanel : LayoutBox() {
    private val text = MomentTextView(Host.geti().model.momentModel.moment)

    init {
        addChild(text)
    }

    override fun onValidate() {
        text.validate()
        setSize(text.width, text.height)
    }
}
