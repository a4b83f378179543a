package app.landscape.train

import yo.lib.gl.stage.landscape.LandscapePart

/**
 * The station art's painted sky: hidden while attached, as the view's live sky (its SkyLandscape) is drawn behind the land.
 */
class SkyPart : LandscapePart() {
    override fun doAttach() {
        checkNotNull(parent).getContainer().findDob("sky")?.setVisible3(false)
    }

    override fun doDetach() {
        checkNotNull(parent).getContainer().findDob("sky")?.setVisible3(true)
    }
}
